/*
 * ViewPager calls this for each page on every scroll step, passing the page's position relative to
 * the current page.
 */
package app.call.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Lays the pages of a horizontal ViewPager out one above the other: each page is moved back over
 * the horizontal offset and down by its position, and pages out of view are hidden.
 */
public class VerticalPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        page.setAlpha(1f);
        // At position 0.5 the pager has shifted the page half a width to the right. This cancels
        // that shift and moves the page half a height down instead.
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(position * page.getHeight());
    }
}
