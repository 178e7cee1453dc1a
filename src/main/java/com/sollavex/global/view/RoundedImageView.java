/*
 * Clips the image drawing to a rounded rectangle with its own radius for each corner, each set by
 * default to DensityUtils2.dp2px(5f). The clip Path is cached and built lazily in onDraw from the
 * size recorded in onLayout. onLayout and setRadius drop the cached path, so the next draw
 * rebuilds it with the current size and radii.
 */
package com.sollavex.global.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.call.util.DensityUtils2;

public class RoundedImageView extends AppCompatImageView {
    private float radiusTopLeft;
    private float radiusTopRight;
    private float radiusBottomRight;
    private float radiusBottomLeft;
    private Path roundPath;
    private int width;
    private int height;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        radiusTopLeft = radiusTopRight = radiusBottomRight = radiusBottomLeft = DensityUtils2.dp2px(5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        buildPath();
        // The clip is set before super.onDraw, so the drawable is painted only inside the rounded
        // shape.
        canvas.clipPath(roundPath);

        super.onDraw(canvas);
    }

    private void buildPath() {
        if (roundPath  == null) {
            roundPath = new Path();


            // The eight radii are x,y pairs for top-left, top-right, bottom-right and bottom-left,
            // the order Path.addRoundRect expects. Each corner uses the same value for x and y,
            // which gives circular corners.
            roundPath.addRoundRect(
                    new RectF(0, 0, width, height),
                    new float[]{
                            radiusTopLeft, radiusTopLeft,
                            radiusTopRight, radiusTopRight,
                            radiusBottomRight, radiusBottomRight,
                            radiusBottomLeft, radiusBottomLeft
                    },
                    Path.Direction.CW);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        width = this.getWidth();
        height = this.getHeight();
        roundPath = null;
    }

    public void setRadius(float top_l, float top_r, float bottom_r, float bottom_l) {
        radiusTopLeft = top_l;
        radiusTopRight = top_r;
        radiusBottomRight = bottom_r;
        radiusBottomLeft = bottom_l;
        roundPath = null;
        invalidate();
    }
}
