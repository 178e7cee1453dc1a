/*
 * Rounds the corners of the children's drawing. The children draw into an offscreen layer, and at
 * each corner with a positive radius the area between the corner and a quarter circle is then
 * erased. Radii come from the rflRadius attribute, which each per-corner attribute overrides; a
 * layout built in code without attributes keeps every radius at zero and clips nothing. Only
 * dispatchDraw is overridden, and a view draws its background before it dispatches to its
 * children, so the layout's own background keeps square corners.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.billion.yishow.R;


public class RoundFrameLayout extends FrameLayout {
    /**
     * Corner radii in pixels as returned by getDimension; zero or less leaves that corner square.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    private Paint clipPaint;
    private Paint layerPaint;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
            float radius = a.getDimension(R.styleable.RoundFrameLayout_rflRadius, 0);
            topLeftRadius = a.getDimension(R.styleable.RoundFrameLayout_rflTopLeftRadius, radius);
            topRightRadius = a.getDimension(R.styleable.RoundFrameLayout_rflTopRightRadius, radius);
            bottomLeftRadius = a.getDimension(R.styleable.RoundFrameLayout_rflBottomLeftRadius, radius);
            bottomRightRadius = a.getDimension(R.styleable.RoundFrameLayout_rflBottomRightRadius, radius);
            a.recycle();
        }
        clipPaint = new Paint();
        clipPaint.setColor(Color.WHITE);
        clipPaint.setAntiAlias(true);
        clipPaint.setStyle(Paint.Style.FILL);
        //关键步骤，Xfermode 的 DST_OUT 代表当前图像减去接下来的图形
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // A paint with no transfer mode, so restore composites the layer over the canvas in the
        // ordinary way.
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        //save
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
        // Drawing the children inside the saved layer confines the DST_OUT erasures to their
        // pixels; without the layer the erasures would also cut through whatever was already drawn
        // beneath. The corners are erased after the children draw, so they cut across every child
        // before restore blends the layer back.
        super.dispatchDraw(canvas);
        //draw
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        //restore
        canvas.restore();
    }

    private void drawTopLeftCorner(Canvas canvas) {
        if (topLeftRadius > 0) {
            Path path = new Path();
            //移动到左上角弧的起点
            path.moveTo(0, topLeftRadius);
            //绘制到左上角
            path.lineTo(0, 0);
            //绘制到弧的终点
            path.lineTo(topLeftRadius, 0);
            // The arc is a quarter of the circle inscribed in a 2r square at the corner: it starts
            // at -90 degrees, the top-edge point, and sweeps -90 to 180 degrees, the left-edge
            // point where the path began. With r of 20 the erased region is the 20 by 20 corner
            // square minus a quarter disc centred at (20, 20).
            RectF rect = new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2);
            path.arcTo(rect, -90, -90);
            path.close();
            canvas.drawPath(path, clipPaint);
        }
    }

    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();
            Path path = new Path();
            //移动到右上角弧的起点
            path.moveTo(width - topRightRadius, 0);
            //绘制到右上角
            path.lineTo(width, 0);
            //绘制到弧的终点
            path.lineTo(width, topRightRadius);
            //修剪出弧（一个两倍半径的矩形里的扇形）
            RectF rect = new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2);
            // Starts at 0 degrees, the right-edge point where the path already is, so arcTo adds
            // no joining line, then sweeps back to the top-edge point.
            path.arcTo(rect, 0, -90);
            path.close();
            canvas.drawPath(path, clipPaint);
        }
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            Path path = new Path();
            int height = getHeight();
            //移动到左下弧的起点
            path.moveTo(0, height - bottomLeftRadius);
            //绘制到左下角
            path.lineTo(0, height);
            //绘制到弧的终点
            path.lineTo(bottomLeftRadius, height);
            // From 90 degrees, the bottom-edge point, the arc sweeps to 180 degrees, the left-edge
            // point where the path started.
            RectF rect = new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height);
            path.arcTo(rect, 90, 90);
            path.close();
            canvas.drawPath(path, clipPaint);
        }
    }

    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();

            Path path = new Path();
            //移动到右下弧的起点
            path.moveTo(width - bottomRightRadius, height);
            //绘制到右下角
            path.lineTo(width, height);
            //绘制到弧的起点
            path.lineTo(width, height - bottomRightRadius);
            // From 0 degrees, the current right-edge point, the arc sweeps to 90 degrees, the
            // bottom-edge point where the path started.
            RectF rect = new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height);
            path.arcTo(rect, 0, 90);
            path.close();
            canvas.drawPath(path, clipPaint);
        }
    }
}
