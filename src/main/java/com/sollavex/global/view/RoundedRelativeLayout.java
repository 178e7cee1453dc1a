/*
 * Rounds the corners of a RelativeLayout by having RoundRectHelper clip the canvas around the
 * layout's whole drawing. The radius comes from the leRadius styled attribute in pixels and
 * defaults to DensityUtils2.dp2px(6f). It is handed to the helper once, at construction. onLayout
 * then passes the helper the current width and height.
 */
package com.sollavex.global.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.call.util.DensityUtils2;
import app.call.util.RoundRectHelper;
import com.billion.yishow.R;

public class RoundedRelativeLayout extends RelativeLayout {
    private int radius;
    private RoundRectHelper roundHelper;

    public RoundedRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The TypedArray is recycled right after the radius is read, and it must not be used after
        // recycle().
        final TypedArray typedArray =context.obtainStyledAttributes(attrs, R.styleable.Le);
        radius = typedArray.getDimensionPixelSize(R.styleable.Le_leRadius,DensityUtils2.dp2px(6f));
        typedArray.recycle();
        if (roundHelper == null) {
            roundHelper = new RoundRectHelper(this,getContext());
            roundHelper.setRadius(getRadius());
        }
    }

    /**
     * Same setup as the three-argument constructor; as the annotation marks, it needs API 21 or
     * later.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        final TypedArray typedArray =context.obtainStyledAttributes(attrs, R.styleable.Le);
        radius = typedArray.getDimensionPixelSize(R.styleable.Le_leRadius,DensityUtils2.dp2px(6f));
        typedArray.recycle();
        if (roundHelper == null) {
            roundHelper = new RoundRectHelper(this,getContext());
            roundHelper.setRadius(getRadius());
        }
    }

    private int getRadius() {
        return radius;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The helper gets the size after super.onLayout, so getWidth and getHeight hold the
        // laid-out values, and it gets them again on every layout pass.
        roundHelper.setSize(getWidth(),getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // clipCanvas and the canvas.restore() after super.draw are a pair around the
        // children's drawing. Keep both, in this order.
        roundHelper.clipCanvas(canvas);
        // Overriding draw rather than dispatchDraw puts the background, as well as the children,
        // inside the clip.
        super.draw(canvas);
        canvas.restore();
    }
}
