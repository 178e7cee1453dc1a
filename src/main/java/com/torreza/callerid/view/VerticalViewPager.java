/*
 * Gives the parent pager touch events with their axes swapped, so vertical drags reach it as
 * horizontal ones, and installs VerticalPageTransformer. setVerticalEnable(false) makes the view
 * ignore touches.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.call.util.VerticalPageTransformer;

public class VerticalViewPager extends SensitiveViewPager {

    private boolean verticalEnabled = true;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPageTransformer();
    }

    public VerticalViewPager(Context context) {
        this(context, null);
        applyPageTransformer();
    }

    private void applyPageTransformer() {
        this.setPageTransformer(false, new VerticalPageTransformer());
    }

    /**
     * Swaps the X and Y coordinates of the touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Coordinates are swapped in proportion to the view's size: in a 1080x1920 view, (108,
        // 1536) becomes (864, 192), and a second call restores (108, 1536).
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    public void setVerticalEnable(boolean enable) {
        verticalEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, both touch methods return false, so the pager neither intercepts nor
        // consumes touches.
        if (verticalEnabled) {
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
            swapXY(ev); // return touch coordinates to original reference frame for any child views
            return intercepted;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (verticalEnabled) {
            return super.onTouchEvent(swapXY(ev));
        } else {
            return false;
        }
    }
}
