/*
 * Draws a horizontal bar: a rounded track filling the view, with a rounded fill on top whose width
 * is the progress percentage of the view width, shaded by a left-to-right gradient. setProgress
 * builds the fill rectangle and shader from the current size. onLayout repeats that work once a
 * size is known, because getWidth and getHeight are 0 before layout.
 */
package com.sollavex.global.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

public class LeProgress extends View {
    private Paint backgroundPaint;
    private RectF backgroundRect;
    private Paint progressPaint;
    private RectF progressRect;
    /**
     * Percentage from 0 to 100; it stays 30 until setProgress is called.
     */
    private int progress = 30;

    private float radius = 0;
    private int backgroundColor = Color.parseColor("#EEEEEE");
    private int startColor = Color.parseColor("#51C4FF");
    private int endColor = Color.parseColor("#468CFF");

    public LeProgress(Context context) {
        this(context, null);
    }

    public LeProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LeProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints(){
        backgroundRect = new RectF();
        progressRect = new RectF();

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
    }

    /**
     * Only the track paint changes at once; the new start and end colors reach the fill when
     * setProgress next builds its gradient.
     */
    public void setColors(int backgroundColor, int startColor, int endColor) {
        this.backgroundColor = backgroundColor;
        this.startColor = startColor;
        this.endColor = endColor;
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range values reset the bar to 0 rather than clamping it, so 150 shows an empty
        // bar. Example: 40 on a 200-pixel-wide view gives a fill 80 pixels wide.
        if(progress < 0 || progress > 100){
            this.progress = 0;
        }else{
            this.progress = progress;
        }

        int progressWidth = (int) (this.progress / 100f * this.getWidth());
        progressRect.set(0, 0, progressWidth, this.getHeight());

        // The gradient runs from 0 to progressWidth, so the whole start-to-end color range is
        // squeezed into the filled part, whatever the progress.
        Shader shader = new LinearGradient(0, this.getHeight()/2,
                progressWidth, this.getHeight()/2,
                startColor, endColor, Shader.TileMode.CLAMP);
        progressPaint.setShader(shader);

        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Integer division makes the radius half the height rounded down, so a height of 9 gives 4
        // and the ends are near semicircles.
        radius = this.getHeight()/2;
        setProgress(progress);

        backgroundRect.set(0, 0, getWidth(), getHeight());
    }
}
