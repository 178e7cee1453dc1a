/*
 * A view that draws a filled circle, a full ring around it, a progress arc starting at the top,
 * and the numeric progress in the centre. Sizes and colours are read from styleable attributes in
 * the constructor, and the paints are then built once from them. onDraw recomputes the centre on
 * every frame. setProgress redraws with the number fully opaque, while preAnim and afterAnim fade
 * only the number's alpha in or out over one second through the shared animator field.
 */
package com.torreza.callerid.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.call.util.DensityUtils2;
import com.billion.yishow.R;

public class CircleProgressBar extends View {

    private Paint circlePaint;//圆的画笔
    private Paint ringPaint;//外圆的画笔
    private Paint textPaint;//文字画笔
    private Paint progressPaint;//前景色绘制的画笔
    private int circleColor;//圆的颜色
    private float outerRadius;//外圆的半径
    private float strokeWidth;//外圆的环的宽度
    private float radius;//圆的半径
    /**
     * Starts at 0, so the number is invisible until setProgress or preAnim raises it.
     */
    private int alpha = 0;//文字的透明度
    private int progress;//设置的进度
    private int ringColor;
    private int progressColor;
    private int centerX;
    private int centerY;
    private float textWidth, textHeight;
    private Context context;
    private ValueAnimator animator;

    /**
     * Divisor for the arc sweep; it has no setter, so it is always 100.
     */
    private int maxProgress = 100;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadAttributes(context, attrs);
        initPaints();
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBar, 0, 0);
        // When an attribute is absent, these defaults are used as raw pixels; 80 and 10 give an
        // inner radius of 70.
        outerRadius = attributes.getDimension(R.styleable.CircleProgressBar_cpbOuterRadius, 80);
        strokeWidth = attributes.getDimension(R.styleable.CircleProgressBar_cpbStrokeWidth, 10);
        circleColor = attributes.getColor(R.styleable.CircleProgressBar_cpbCircleColor, Color.WHITE);
        progressColor = attributes.getColor(R.styleable.CircleProgressBar_cpbRingProgressColor, Color.WHITE);
        ringColor = attributes.getColor(R.styleable.CircleProgressBar_cpbRingColor, Color.WHITE);
        attributes.recycle();

        // The filled circle's radius is reduced by the stroke width so it sits inside the ring;
        // getDimension has already given pixels.
        radius = outerRadius - strokeWidth;
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(progressColor);
        // The 12sp text size is converted to pixels once, so it does not follow later font scale
        // changes on this instance.
        textPaint.setTextSize(DensityUtils2.sp2px(context, 12));
        textPaint.setAlpha(alpha);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height, rounded up.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on each draw so a new view size moves the drawing.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        RectF rectF = new RectF();
        // The bounds are inset by half the stroke because a stroke is centred on its path. With
        // outerRadius 80, stroke 10 and centre (100,100), the rect spans 25 to 175, and the ring
        // covers radii 70 to 80, meeting the filled circle's edge.
        rectF.left = centerX - this.outerRadius + strokeWidth / 2;
        rectF.top = centerY - this.outerRadius + strokeWidth / 2;
        rectF.right = centerX - this.outerRadius + this.outerRadius * 2 - strokeWidth / 2;
        rectF.bottom = centerY - this.outerRadius + this.outerRadius * 2 - strokeWidth / 2;
        canvas.drawArc(rectF, 0, 360, false, ringPaint);

        // Progress outside 0 to 100 leaves only the circle and the empty ring: no arc and no
        // number.
        if (progress < 0 || progress > 100) {
            return;
        }

        RectF oval = new RectF();
        oval.left = centerX - this.outerRadius + strokeWidth / 2;
        oval.top = centerY - this.outerRadius + strokeWidth / 2;
        oval.right = centerX - this.outerRadius + this.outerRadius * 2 - strokeWidth / 2;
        oval.bottom = centerY - this.outerRadius + this.outerRadius * 2 - strokeWidth / 2;
        // The sweep starts at -90 degrees (the top) and runs clockwise; 25 gives 90 degrees. Zero
        // is drawn as 1, a 3.6 degree sliver, so the start mark stays visible.
        canvas.drawArc(oval, -90, (progress == 0 ? 1 : progress) / (float) maxProgress * 360, false, progressPaint);

        String text = String.valueOf(progress);
        textPaint.setAlpha(alpha);
        textWidth = textPaint.measureText(text, 0, text.length());
        // Horizontally centred by the measured width; the baseline sits a quarter of the text
        // height below centre to roughly centre the digits.
        canvas.drawText(text, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Any progress update makes the number fully opaque, even if no fade-in ran.
        if (alpha != 255) alpha = 255;
        // postInvalidate allows this to be called off the UI thread.
        postInvalidate();
    }

    public interface OnFinishedListener {
        void finished();
    }

    public void preAnim(OnFinishedListener listener) {
        // Each animation frame writes alpha and redraws; only the text paint uses alpha, so the
        // shapes stay unchanged.
        animator = ValueAnimator.ofInt(0, 255);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener runs first, then this animator is stripped of its listeners and the
                // field, unless a later fade took it, is cleared so it is never reused.
                if (listener != null) listener.finished();
                animation.removeAllListeners();
                ((ValueAnimator) animation).removeAllUpdateListeners();
                animation.end();
                if (animator == animation) animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    public void afterAnim(OnFinishedListener listener) {
        // Counts down from 255, so at the end the number is invisible while the circle and ring
        // are still drawn.
        animator = ValueAnimator.ofInt(255, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The same cleanup as preAnim's end handler: the listener first, then the
                // listeners are removed and the field is cleared if it still holds this animator.
                if (listener != null) listener.finished();
                animation.removeAllListeners();
                ((ValueAnimator) animation).removeAllUpdateListeners();
                animation.end();
                if (animator == animation) animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(1000);
        animator.start();
    }
}
