/*
 * Stand-in for MagicIndicator's CommonPagerTitleView
 * (net.lucode.hackware.magicindicator.buildins.commonnavigator.titles), which no registry serves: a
 * pager title that holds any content view. An indicator asks it where the content sits; a content
 * view that implements ContentPositionDataProvider (such as MyTextView) answers for the part it draws,
 * any other content answers with its bounds.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Unlike the real view, this one takes no OnPagerTitleChangeListener, so its content gets no
 * selected, deselected, enter or leave callbacks.
 */
public class CommonPagerTitleView extends FrameLayout {
    private View content;

    public CommonPagerTitleView(Context context) {
        super(context);
    }

    public void setContentView(View view) {
        removeAllViews();
        content = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public int getContentLeft() {
        if (content instanceof ContentPositionDataProvider) {
            return getLeft() + ((ContentPositionDataProvider) content).getContentLeft();
        }
        return getLeft();
    }

    public int getContentTop() {
        if (content instanceof ContentPositionDataProvider) {
            return ((ContentPositionDataProvider) content).getContentTop();
        }
        return getTop();
    }

    public int getContentRight() {
        if (content instanceof ContentPositionDataProvider) {
            return getLeft() + ((ContentPositionDataProvider) content).getContentRight();
        }
        return getRight();
    }

    public int getContentBottom() {
        if (content instanceof ContentPositionDataProvider) {
            return ((ContentPositionDataProvider) content).getContentBottom();
        }
        return getBottom();
    }

    public interface ContentPositionDataProvider {
        int getContentLeft();

        int getContentTop();

        int getContentRight();

        int getContentBottom();
    }
}
