/*
 * Draws a pill-shaped progress bar in layers on each onDraw: a vertical gradient track, a
 * translucent border, a solid fill whose width follows the progress, diagonal stripes on that fill
 * and a light bitmap near its leading edge. setProgress clamps the value to 0..100 and recomputes
 * the fill rectangle. onDraw recomputes it again from the current size, so progress set before
 * layout is drawn correctly once the view has a width.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.billion.yishow.R;

import app.call.util.DensityUtils2;

public class WhorlProgressView extends View {
    private Bitmap lightBitmap;
    private int bgColor = Color.parseColor("#EEEEEE");
    private int stripeColor = Color.parseColor("#FBE900");
    private int fillColor = Color.parseColor("#F8D400");
    private int gradientStartColor = Color.parseColor("#EF07F9");
    private int gradientEndColor = Color.parseColor("#6E3ACE");
    private int borderColor = Color.parseColor("#33FFFFFF");

    private Paint gradientPaint;
    private Paint borderPaint;
    private Paint stripePaint;
    private Paint fillPaint;

    private Paint bitmapPaint;

    private RectF fillRect;
    private RectF progressRect;
    private RectF borderRect;

    private LinearGradient gradient;

    private float progress;
    private float cornerRadius;
    /**
     * Gap between the border and the inner rectangles; it is always added to strokeWidth.
     */
    private float inset = DensityUtils2.dp2px(3.0F);

    private int strokeWidth = DensityUtils2.dp2px(1.0F);
    private int progressWidth;
    private int stripeWidth = DensityUtils2.dp2px(6.0F);

    public WhorlProgressView(Context context) {
        super(context);
        init();
    }

    public WhorlProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhorlProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        lightBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.light);
        fillRect = new RectF();
        progressRect = new RectF();
        borderRect = new RectF();

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);

        stripePaint = new Paint();
        stripePaint.setAntiAlias(true);
        stripePaint.setColor(stripeColor);

        bitmapPaint = new Paint();
    }

    public void setColors(int bg, int gradientStart, int gradientEnd) {
        bgColor = bg;
        gradientStartColor = gradientStart;
        gradientEndColor = gradientEnd;
        invalidate();
    }

    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        updateProgressRect();
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    private void updateProgressRect() {
        // The fill width scales the inner width. If dp2px yields 3 and 1 pixels, a 200 px wide
        // view has 200 - 8 = 192 inner pixels, so a progress of 50 gives 96.
        progressWidth = (int) ((progress / 100) * ((getWidth() - ((inset + strokeWidth) * 2))));
        progressRect.set((inset + strokeWidth), (inset + strokeWidth), (inset + strokeWidth) + progressWidth, getHeight() - inset - strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the specs regardless of mode, so wrap_content gets all the space
        // the parent offers.
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(wSize, hSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getHeight() / 2 is integer division, so a height of 25 px gives a radius of 12.
        cornerRadius = getHeight() / 2;
        updateProgressRect();
        drawGradient(canvas);
        drawBorder(canvas);
        drawProgressBar(canvas);
        if (progress > 0)
            drawLight(canvas);
    }

    private void drawLight(Canvas canvas) {
        int lightWidth = lightBitmap.getWidth();
        int lightHeight = lightBitmap.getHeight();
        Rect srcRect = new Rect(0, 0, lightWidth, lightHeight);
        // The light is scaled into a box that ends past the fill edge and reaches half a height
        // above and below the view. For example, bitmap width 20, height 24 and fill 96 give (56,
        // -12) to (104, 36).
        Rect dstRect = new Rect(progressWidth - lightBitmap.getWidth() * 2, 0 - getHeight() / 2,
                progressWidth - getHeight() / 2 + lightBitmap.getWidth(), (int) (getHeight() * 1.5));
        canvas.drawBitmap(lightBitmap, srcRect, dstRect, null);
    }

    private void drawProgressBar(Canvas canvas) {
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, fillPaint);
        // stripes are only drawn once the bar is wide enough
        if (progressWidth < getHeight() * 2)
            return;
        // Wide enough means at least twice the height, and the stripes stop half a height before
        // the right edge of the view.
        int stripesEnd = progressWidth > getWidth() - getHeight() / 2 ? getWidth() - getHeight() / 2 : progressWidth;
        // top holds the lower inner edge and bottom the upper one, so each line runs from lower
        // left to upper right across one height.
        float top = getHeight() - inset - strokeWidth;
        float bottom = inset + strokeWidth;
        int step = (int) (getHeight() / 2 + (inset + strokeWidth));
        // diagonal stripes, each stripeWidth wide with an equal gap
        for (int x = step; x <= stripesEnd; x += stripeWidth * 2) {
            // Each stripe is stripeWidth one-pixel lines. Drawing stops completely once a line
            // starts past progressWidth - height. With height 24, inset plus stroke 4, stripeWidth
            // 6 and progressWidth 96, stripes start at 16, 28, 40, 52 and 64, and 76 exceeds 72.
            for (int i = x; i < (x + stripeWidth); i++) {
                if (i > (progressWidth - getHeight())) {
                    return;
                }
                canvas.drawLine(i, top, i + getHeight(), bottom, stripePaint);
            }
        }
    }

    private void drawBorder(Canvas canvas) {
        // Inset by strokeWidth so that the stroke, which is centred on the rectangle edge, stays
        // inside the view.
        borderRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
    }

    private void drawGradient(Canvas canvas) {
        fillRect.set((inset + strokeWidth), (inset + strokeWidth), getWidth() - inset - strokeWidth, getHeight() - inset - strokeWidth);
        // A new gradient is built on each draw from the current height, so color or size changes
        // take effect on the next invalidate.
        gradient = new LinearGradient(0, 0, 0, getHeight(),
                gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);
        canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, gradientPaint);
    }
}
