/*
 * Draws a cover in the cover_share colour over whatever lies beneath the view and cuts two holes
 * in it: a ring around the centre and a pie wedge that starts at twelve o'clock and sweeps in step
 * with progress. The cover lives in an offscreen bitmap sized to the view. Each draw repaints the
 * bitmap, erases both shapes with DST_OUT and copies the result onto the view canvas.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.billion.yishow.R;

import app.call.util.Logger;

public class ProgressView extends View {

    private final String TAG = "ProgressView";

    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Radius of the ring and wedge in pixels, measured from the view centre.
     */
    private float radius = 120;
    private float strokeWidth = 12;
    /**
     * Percentage from 0 to 100; 100 maps to a full 360 degree wedge.
     */
    private float progress;

    int width, height;

    private Bitmap bitmap;
    private Canvas canvas;

    public ProgressView(Context context) {
        super(context);
        initPaints();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(100);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.GREEN);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setStrokeWidth(40);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.YELLOW);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap is rebuilt only when the width changes; setRadius zeroes width so that the
        // next draw rebuilds it too.
        if(width != getWidth()){
            width = getWidth();
            height = getHeight();
            if(width <= 1 || height <= 1)
                return;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
            this.canvas.drawColor(getResources().getColor(R.color.cover_share));

        }
        Logger.d(TAG, "height:" + height + "\n" +
                "width: " + width + "\n" +
                "progress :" + progress);
        // Square bounding box centred on the view, e.g. width 400 and radius 120 give left 80 and
        // right 320.
        float l = (width / 2 - radius);
        float r = (width / 2 + radius);
        float t = (height / 2 - radius);
        float b = (height / 2 + radius);
        RectF rect = new RectF(l, t, r, b);
        Logger.d(TAG, "RectF:" + rect.toString());
        // Covered afresh each time, so a lower progress than the last shows again.
        bitmap.eraseColor(getResources().getColor(R.color.cover_share));
        Canvas tempCanvas = new Canvas(bitmap);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        strokePaint.setStrokeWidth(strokeWidth);
        tempCanvas.drawArc(rect, 0, 360, false, strokePaint);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The sweep is progress scaled to degrees, clockwise from the top: progress 25 gives 90
        // degrees, a quarter wedge from twelve to three o'clock.
        tempCanvas.drawArc(rect, -90, progress * 360 / 100, true,fillPaint);
        // Here canvas is the method parameter, which shadows the field, so the finished cover
        // lands on the view itself.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        width = 0;
        height = 0;
    }
}
