/*
 * Base for incoming-call screens that build their view tree from separate parts. getContentView
 * clears the two containers a subclass supplies and asks each create method for a ViewHolder. It
 * then adds background, number, name, avatar and button row to getContainer, and refuse and answer
 * to getCallContainer. A create method that returns null leaves its part out. The name, number,
 * avatar and animation methods act on views the subclass owns.
 */
package app.call.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.sollavex.global.table.Video;

public abstract class AbstractCallView {
    protected Context context;

    public abstract ViewGroup getContainer();

    public abstract ViewGroup getCallContainer();

    public abstract AbstractCallView setNumber(String number);

    public abstract AbstractCallView setName(String name);

    public abstract void startAnim();

    public abstract void stopAnim();

    public abstract void setAvatar(Bitmap avatarBmp);

    public abstract void setAvatar(Uri avatarUri);

    protected abstract ViewHolder createBackgroundLayout();

    protected abstract ViewHolder createAvatarLayout();

    protected abstract ViewHolder createNumberLayout();

    protected abstract ViewHolder createNameLayout();

    protected abstract ViewHolder createAnswerButton();

    protected abstract ViewHolder createRefuseButton();

    protected abstract ViewHolder createButtonRow();

    public abstract String getLable();

    public abstract Drawable getIcon();

    /**
     * Empty default, like setCaller and onDestroy below; subclasses override only what they need.
     */
    public void setMute(boolean mute) {

    }

    public void setCaller(Video video) {

    }

    protected void addItem(ViewHolder viewHolder) {
        addItem(viewHolder, null);
    }

    /**
     * A null group means the root container. Null holders and holders without a view are skipped.
     * An exception from addView, such as a child that still has another parent, is printed, and
     * the remaining parts are still added.
     */
    protected void addItem(ViewHolder viewHolder, ViewGroup viewGroup) {
        if (viewGroup == null) {
            viewGroup = getContainer();
        }
        if (viewHolder != null && viewHolder.view != null) {
            try {
                if (viewHolder.layoutParams != null) {
                    viewGroup.addView(viewHolder.view, viewHolder.layoutParams);
                } else {
                    viewGroup.addView(viewHolder.view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {

    }

    public AbstractCallView(Context context) {
        this.context = context;
    }

    public View getContentView() {
        // Clearing both containers first lets this run again on the same view instances; otherwise
        // re-adding a child that still has a parent would fail.
        getContainer().removeAllViews();
        getCallContainer().removeAllViews();

        addItem(createBackgroundLayout());
        addItem(createNumberLayout());
        addItem(createNameLayout());
        addItem(createAvatarLayout());
        addItem(createButtonRow());

        // Refuse is added before answer, so in a horizontal call container it comes first.
        addItem(createRefuseButton(), getCallContainer());
        addItem(createAnswerButton(), getCallContainer());

        return getContainer();
    }

    /**
     * One part of the screen: its view and the layout params it is added with (null adds the view
     * with its own params).
     */
    public static class ViewHolder {
        public final View view;
        public final ViewGroup.LayoutParams layoutParams;

        public ViewHolder(View view, ViewGroup.LayoutParams layoutParams) {
            this.view = view;
            this.layoutParams = layoutParams;
        }
    }
}
