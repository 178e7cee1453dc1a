/*
 * Draws a horizontal progress bar with rounded ends and the percentage as centred text. onDraw
 * fills the full-size rounded background, then fills a progress part whose width is progress
 * percent of the view width. That part is drawn in one of three ways: a circular segment while it
 * lies within the left cap, a left half circle plus a rectangle in the middle, or both caps and
 * the full middle near the end. setProgress redraws at once, while setColor and setRadius take
 * effect at the next draw.
 */
package com.sollavex.integralwall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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
 * 自定义view：任务进度条
 */

public class MainTaskProgressView extends View {

    private final String className = getClass().getSimpleName();

    Context context;
    int progressColor;
    int backgroundColor;
    float progress = 0;
    /**
     * Cap radius in pixels, 13 dp by default. The cap math treats the ends as circles, which the
     * drawn ovals match only when the view height is twice this value.
     */
    float radius = DensityUtils2.dp2px(13);

    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint textPaint;

    public MainTaskProgressView(Context context) {
        super(context);
        initPaints(context);
    }

    public MainTaskProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MainTaskProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;
        this.progressColor = context.getResources().getColor(R.color.task_progress);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(1);
        progressPaint.setColor(progressColor);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(1);
        this.backgroundColor = context.getResources().getColor(R.color.task_progress_bg);
        backgroundPaint.setColor(backgroundColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils2.sp2px(15));
        textPaint.setColor(context.getResources().getColor(R.color.white));
    }

    /**
     * Returns, in degrees rounded to two places, the angle at a circle's centre subtended by a
     * chord lying d from the centre. The chord length is 2*sqrt(r*r - d*d), and the law of cosines
     * gives the angle. For r 10 and d 5 the chord is about 17.32, the cosine is (200 - 300)/200 =
     * -0.5, and the result is 120.
     */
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
        RectF backgroundRect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        // Progress 0 to 100 maps to a pixel width; for example, 40 on a 300 px view gives 120 px.
        float currentWidth = getWidth() * (progress/100f);
        if (currentWidth <= radius){
            if (currentWidth == radius){
                canvas.drawArc(new RectF(0, 0, radius * 2, getHeight()), 90, 180, false, progressPaint);
            }else {
                RectF rect = new RectF(0, 0, radius * 2, getHeight());
                // With the default fill style, drawArc without the centre fills the area between
                // the arc and its chord. With the chord d from the centre, that area is r - d =
                // currentWidth wide. For r 10 and width 5, d is 5, the angle is 120 and the start
                // is 120, which centres the segment on 180 degrees at the left edge.
                float d = radius - currentWidth;
                float angle = calculateAngle(radius, d);
                float startAngle = 90 + (180 - angle) / 2;
                canvas.drawArc(rect, startAngle, angle, false, progressPaint);
            }
        } else if (currentWidth <= getWidth() - radius){
            // Past the left cap, a full left half circle sweeping 180 degrees from 90 is drawn,
            // plus a rectangle from the cap's centre line to the progress edge.
            canvas.drawArc(new RectF(0, 0, radius * 2, getHeight()), 90, 180, false, progressPaint);

            canvas.drawRect(new RectF(radius, 0, currentWidth, getHeight()), progressPaint);
        }else{
            canvas.drawArc(new RectF(0, 0, radius * 2, getHeight()), 90, 180, false, progressPaint);

            canvas.drawRect(new RectF(radius, 0, getWidth() - radius, getHeight()), progressPaint);

            canvas.drawArc(new RectF(getWidth() - radius * 2, 0, getWidth(), getHeight()), -90, 180, false, progressPaint);
            RectF rect = new RectF(getWidth() - radius * 2, 0, getWidth(), getHeight());
            // Here d is the radius minus the unfilled width. On a 200 px view with r 10 and
            // currentWidth 195, 5 px remain, d is 5, and the 120 degree segment starts at -60,
            // centred on the right edge.
            float d = radius - (getWidth() - currentWidth);
            float angle = calculateAngle(radius, d);
            float startAngle = -angle / 2;
            canvas.drawArc(rect, startAngle, angle, false, progressPaint);
        }

        // draw progress value
        Rect textRegion = new Rect();
        String text = progress + "%";
        textPaint.getTextBounds(text, 0, text.length(), textRegion);
        int textWidth = textRegion.width();
        int textHeight = textRegion.height();
        // A float is concatenated, so the text reads like "45.0%". Both coordinates use integer
        // division, and adding the text height to the top offset places the baseline so that the
        // text bounds sit centred vertically.
        canvas.drawText(progress + "%", (getWidth() - textWidth)/2, (getHeight() - textHeight)/2 + textHeight, textPaint);
    }

    public void setColor(int color) {
        this.progressColor = color;
        progressPaint.setColor(color);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
