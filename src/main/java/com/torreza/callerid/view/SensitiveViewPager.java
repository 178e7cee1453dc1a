/*
 * Makes the pager's fling thresholds tunable. At construction, and on each changeSensibility call,
 * it writes its own distance and velocity values into ViewPager's private fling fields by
 * reflection. If those fields cannot be found or written, the failure is logged and the pager
 * keeps ViewPager's own values.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

import app.call.util.Logger;

public class SensitiveViewPager extends ViewPager {
    private static final String TAG = SensitiveViewPager.class.getSimpleName();

    /**
     * Values applied at construction; the fling distance is in pixels.
     */
    private int flingDistance = 20;
    private int minimumVelocity = 10;

    public SensitiveViewPager(Context context) {
        super(context);
        try {
            applyScrollConfig();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            Logger.e(TAG, "Change Sensibility fail " + e.getMessage());
        }
    }

    public SensitiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            applyScrollConfig();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.e(TAG, "Change Sensibility fail " + e.getMessage());

        }
    }

    public void changeSensibility(int flingDistance, int minimumVelocity) {
        // Stored before the write, so these values stay held here even when the write fails.
        this.flingDistance = flingDistance;
        this.minimumVelocity = minimumVelocity;
        try {
            applyScrollConfig();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.e(TAG, "Change Sensibility fail " + e.getMessage());
        }
    }

    // writes the fling distance and minimum velocity into ViewPager's private fields via reflection
    private void applyScrollConfig() throws NoSuchFieldException, IllegalAccessException {
        Field flingDistanceField = ViewPager.class.getDeclaredField("mFlingDistance");
        flingDistanceField.setAccessible(true);
        Field minimumVelocityField = ViewPager.class.getDeclaredField("mMinimumVelocity");
        minimumVelocityField.setAccessible(true);
        // Both fields are looked up before either is written, so a missing field leaves both
        // unchanged.
        flingDistanceField.set(this, this.flingDistance); //px
        minimumVelocityField.set(this, this.minimumVelocity);

    }
}
