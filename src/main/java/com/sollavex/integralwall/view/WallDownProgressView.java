/*
 * Draws a filled progress shape with rounded ends in one color, with no background or text, into
 * an offscreen layer. The filled width is progress percent of the view width, built from three
 * cases: a segment of the left cap, a half circle plus a rectangle, or the full shape. In the last
 * case, a segment of the right cap is erased with a CLEAR transfer mode so that the fill ends at
 * the progress edge. setProgress redraws at once, while setColor and setRadius wait for the next
 * draw.
 */
package com.sollavex.integralwall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.billion.yishow.R;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.call.util.DensityUtils2;
import app.call.util.Logger;

/**
 * 自定义view：下载进度条
 */

public class WallDownProgressView extends View {

    private final String className = getClass().getSimpleName();

    Context context;
    int color;
    float progress = 0;
    float radius = DensityUtils2.dp2px(10);

    private Paint paint;

    public WallDownProgressView(Context context) {
        super(context);
        initPaint(context);
    }

    public WallDownProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public WallDownProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        this.context = context;
        this.color = context.getResources().getColor(R.color.progree_cover);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
    }

    private float calculateAngle(float radius, float d){
        // A point as the decimal separator in every locale, so Float.valueOf reads it back.
        DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
        double l = Math.sqrt(radius * radius - d * d) * 2;
        double alpha = Math.toDegrees(Math.acos((radius * radius + radius * radius - l * l) / (2.0 * radius * radius)));
        String result = df.format(alpha);
        Logger.d(className, "Angle:" + result);
        return Float.valueOf(result);
    }

    @SuppressLint({"NewApi", "DrawAllocation"})
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layer keeps the CLEAR erase within this view's own drawing. restoreToCount then
        // composites the layer onto the canvas.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.
                MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // The color is applied on each draw, which is how a value from setColor takes effect.
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float currentWidth = getWidth() * (progress/100f);
        if (currentWidth <= radius){
            if (currentWidth == radius){
                canvas.drawArc(new RectF(0, 0, radius * 2, getHeight()), 90, 180, false, paint);
            }else {
                RectF rect = new RectF(0, 0, radius * 2, getHeight());
                float d = radius - currentWidth;
                float angle = calculateAngle(radius, d);
                float startAngle = 90 + (180 - angle) / 2;
                canvas.drawArc(rect, startAngle, angle, false, paint);
            }
        } else if (currentWidth <= getWidth() - radius){
            canvas.drawArc(new RectF(0, 0, radius * 2, getHeight()), 90, 180, false, paint);

            canvas.drawRect(new RectF(radius, 0, currentWidth, getHeight()), paint);
        }else{
            canvas.drawArc(new RectF(0, 0, radius * 2, getHeight()), 90, 180, false, paint);

            canvas.drawRect(new RectF(radius, 0, getWidth() - radius, getHeight()), paint);

            canvas.drawArc(new RectF(getWidth() - radius * 2, 0, getWidth(), getHeight()), -90, 180, false, paint);
            // Once the full right cap is drawn, the segment beyond the progress edge is cleared.
            // On a 200 px view with r 10 and currentWidth 195, 5 px remain, d is 5, and a 120
            // degree segment starting at -60 removes the rightmost 5 px.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            RectF rect = new RectF(getWidth() - radius * 2, 0, getWidth(), getHeight());
            float d = radius - (getWidth() - currentWidth);
            float angle = calculateAngle(radius, d);
            float startAngle = -angle / 2;
            canvas.drawArc(rect, startAngle, angle, false, paint);
        }
        // The shared paint is reset so that the next draw starts with normal painting.
        paint.setXfermode(null);

        canvas.restoreToCount(sc);
    }

    /**
     * This does not redraw; a later setProgress or invalidate makes the new color show.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
