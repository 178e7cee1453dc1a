/*
 * Declares what a presenter of a VideoItemView must implement. It holds no state or code of its
 * own beyond what BasePresenter gives.
 */
package app.call.util;

import com.torreza.callerid.view.VideoItemView;
import com.sollavex.global.table.Video;

/**
 * Subclasses get item data through bindData and window events through the abstract hooks.
 */
public abstract class VideoItemPresenter extends BasePresenter<VideoItemView> {
    public abstract void initViewId();
    public abstract void bindData(Video video, boolean isNoDefaultSelect);
    public abstract void onWindowVisibilityChanged(int visibility);
    public abstract void onAttachedToWindow();
    public abstract void onDetachedFromWindow();
}
