/*
 * Draws an incoming-call slider: a round avatar button in the middle that the user drags left to
 * refuse or right to answer, with partial circles at each side edge holding the refuse and answer
 * icons and two arrows pulsing outward. onSizeChanged must run before drawing or touch handling,
 * because it builds the button rectangle, circle radius, icon rectangles, gradients and arrow
 * positions from the view size. Touch moves update buttonRect, dragOffset, state and progress, and
 * onDraw reads these to tint, grow and fade each side. On release, snapToTarget animates the same
 * fields to an edge or back to the centre, and the CallActionHandler is called when the release
 * lands on refuse or answer. startAnim and stopAnim drive the arrow pulse through pulseOffset, and
 * reset puts the button back in the middle.
 */
package com.eltaria.internal.template;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.billion.yishow.R;
import java.io.InputStream;

import app.call.util.CallActionHandler;
import app.call.util.DensityUtils2;

/***
 *  左右滑动拒接/接听来电的按钮
 * */

public class Template1CallView extends View {

    private Context context;
    private int viewWidth;
    private int viewHeight;
    /**
     * Finger position inside the button at ACTION_DOWN; ACTION_MOVE subtracts it so the button
     * keeps the spot that was grabbed instead of jumping its left edge under the finger.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    private Bitmap refuseBitmap;
    private Bitmap answerBitmap;
    private Bitmap answerBgBitmap;
    private Bitmap leftArrowBitmap;
    private Bitmap rightArrowBitmap;
    private Bitmap avatarBitmap;

    /**
     * Size of the answer background image, whose pixels are never drawn: its width is how far each
     * side circle reaches into the view and its height is the chord the circle cuts on the view
     * edge.
     */
    private int bgWidth;
    private int bgHeight;
    private int sideOffset;

    private int refuseWidth, refuseHeight;
    private int answerWidth, answerHeight;
    private int leftArrowX, leftArrowY;
    private int rightArrowX, rightArrowY;
    private int arrowGap;


    /**
     * Bounds of the refuse and answer icons, filled with the tint colour inside the SRC_IN layer
     * in onDraw.
     */
    private RectF refuseRect;
    private RectF answerRect;


    private Paint bitmapPaint;
    private Paint imagePaint;
    private Paint circlePaint;
    private Paint arrowPaint;
    private Paint strokePaint;

    private Shader leftShader;
    private Shader rightShader;

    /**
     * Per-frame fill colours and stroke alphas of the two side circles, recomputed at the start of
     * every onDraw from state and progress.
     */
    private int leftColor;
    private int rightColor;
    private int leftAlpha = 255;
    private int rightAlpha = 255;

    private Rect buttonRect;
    private CallActionHandler callHandler;
    private ValueAnimator slideAnimator;
    /**
     * Outcome of the last release, set in ACTION_UP and read by snapToTarget; reset does not clear
     * it.
     */
    private String status = "normal"; // answer refuse normal

    private ValueAnimator pulseAnimator;
    /**
     * Current outward shift in pixels of both arrows, cycling 0 → arrowGap → 0 under the pulse
     * animator.
     */
    private int pulseOffset;
    private float baseRadius;
    private float leftRadius;
    private float rightRadius;

    private int arrowAlphaLeft = 128;
    private int arrowAlphaRight = 128;
    /**
     * |dragOffset| / maxDrag: 0 with the button centred and 1 at either clamp; every colour, size
     * and alpha blend in onDraw is driven by it.
     */
    private float progress;

    private ArgbEvaluator argbEvaluator;

    /**
     * Signed distance in pixels from the button centre to the view centre, negative toward refuse
     * and positive toward answer.
     */
    private int dragOffset;
    private int state; // 0默认态,1拒接态,2接听态
    private int maxDrag;

    private int neutralColor;
    private int refuseColor;
    private int transparentColor;
    private int answerColor;
    private int whiteColor;

    /**
     * SRC_IN keeps the source only where the layer already has pixels, so a rectangle drawn with
     * it recolours just the opaque part of the icon beneath.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private int refuseMaskColor;
    private int answerMaskColor;
    private int buttonWidth; // 按钮宽
    private int buttonHeight; // 按钮高

    public Template1CallView(Context context) {
        this(context, null);
    }

    public Template1CallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // The size is fixed before layout, so setBitmap and setImageResource can crop before
        // onSizeChanged has run.
        buttonWidth = buttonHeight = DensityUtils2.dp2px(context,90); // 按钮的宽高都是90dp

        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        answerBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template1_answer_bg);
        refuseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template1_refuse);
        answerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template1_answer);
        leftArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template2_left_arrow);
        rightArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template2_right_arrow);

        // Icon sizes come from the decoded bitmaps, so the icon rectangles follow the drawable's
        // density.
        refuseWidth = refuseBitmap.getWidth();
        refuseHeight = refuseBitmap.getHeight();
        answerWidth = answerBitmap.getWidth();
        answerHeight = answerBitmap.getHeight();

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE); // 描边风格

        neutralColor = Color.parseColor("#88676158");
        refuseColor = Color.parseColor("#FF9B494B");
        // Same RGB as neutralColor with zero alpha, so blending toward it fades a circle out
        // without shifting its hue.
        transparentColor = Color.parseColor("#00676158");
        answerColor = Color.parseColor("#FF219152");
        whiteColor = Color.parseColor("#FFFFFFFF");
        // Six-digit strings, which parseColor treats as fully opaque.
        refuseMaskColor  = Color.parseColor("#FF416A");
        answerMaskColor = Color.parseColor("#12C794");


        strokePaint.setColor(whiteColor);
        strokePaint.setStrokeWidth(DensityUtils2.dp2px(context, 3));
        strokePaint.setAlpha(255);
        argbEvaluator = new ArgbEvaluator();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // View整体的宽高
        viewWidth = w;
        viewHeight = h;

        // 按钮的位置矩形
        buttonRect = new Rect((viewWidth - buttonWidth) / 2, (viewHeight - buttonHeight) / 2, (viewWidth + buttonWidth) / 2, (viewHeight + buttonHeight) / 2);


        // baseRadius is the radius of a circle that bulges bgWidth past the view edge while
        // cutting a chord bgHeight long on it (r = s/2 + c²/(8s)); with bgWidth 100 and bgHeight
        // 300 it is 50 + 90000/800 = 162 in integer maths, putting the left centre at 100 − 162 =
        // −62 and its right edge at x = 100.
        bgWidth = answerBgBitmap.getWidth();
        bgHeight = answerBgBitmap.getHeight();

        // 两侧背景圆的半径（整数运算）
        baseRadius = bgWidth / 2 + bgHeight * bgHeight / (bgWidth * 8);


        // Each icon is centred horizontally in the bgWidth strip on its side and vertically in the
        // view; onDraw draws the bitmaps at these same coordinates, so the tint rectangles cover
        // them exactly.
        answerRect = new RectF(viewWidth - (bgWidth + answerWidth) / 2, (viewHeight - answerHeight) / 2, viewWidth - (bgWidth + answerWidth) / 2 + answerWidth, (viewHeight - answerHeight) / 2 + answerHeight);
        refuseRect = new RectF((bgWidth - refuseWidth) / 2, (viewHeight - refuseHeight) / 2, (bgWidth - refuseWidth) / 2 + refuseWidth, (viewHeight - refuseHeight) / 2 + refuseHeight);


        // 左侧
        leftShader = new LinearGradient(
                0,
                (viewHeight - bgHeight) / 2, bgWidth,
                (viewHeight + bgHeight) / 2,
                new int[]{
                        0XFFDE3558,
                        0XFFF75A55,
                        0XFFDE3558},
                null,
                Shader.TileMode.REPEAT
        );

        // 右侧
        rightShader = new LinearGradient(
                viewWidth - bgWidth,
                (viewHeight - bgHeight) / 2, viewWidth,
                (viewHeight + bgHeight) / 2,
                new int[]{
                        0XFF0C966E,
                        0XFF60D175,
                        0XFF0C966E},
                null,
                Shader.TileMode.REPEAT
        );

        // How far the centred button can travel before touching a view edge; viewWidth 1080 and
        // buttonWidth 270 give 405, matching the clamp in ACTION_MOVE, so progress reaches exactly
        // 1 there.
        maxDrag = (viewWidth - buttonWidth) / 2;
        sideOffset = (viewWidth / 2 - buttonWidth / 2) - bgWidth;

        // 箭头的动画间距，是按钮宽度的 1/4
        arrowGap = buttonWidth/ 4;


        // 左箭头的位置
        leftArrowX = buttonRect.left - leftArrowBitmap.getWidth() - arrowGap / 2;
        // Each arrow sits arrowGap/2 outside the button edge and is centred vertically; with
        // buttonWidth 270, arrowGap is 67, the gap 33 px, and the pulse pushes the arrows up to 67
        // px further out.
        leftArrowY = viewHeight / 2 - leftArrowBitmap.getHeight() / 2;

        // 右箭头的位置
        rightArrowX = buttonRect.right + arrowGap / 2;
        rightArrowY = viewHeight / 2 - rightArrowBitmap.getHeight() / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The previous frame left a shader and stroke style on this paint, so it is cleared before
        // the fills.
        circlePaint.reset();

        // State 1 grows the left circle by up to 70 px and fades the right stroke and fill to
        // nothing; state 2 mirrors this; any other state draws both neutral at base size. Example:
        // progress 0.5 in state 1 gives leftRadius baseRadius + 35 and rightAlpha 127.
        if (state == 1) {
            // 从灰 → 红 红色部分逐渐增大
            leftColor = (int) argbEvaluator.evaluate(progress, neutralColor,  refuseColor);
            rightColor = (int) argbEvaluator.evaluate(progress, neutralColor, transparentColor); // 完全透明
            leftRadius = baseRadius + 70 * progress;
            rightRadius = baseRadius;
            rightAlpha = (int) ((1 - progress) * 255);
            leftAlpha = 255;
        } else if (state == 2) {
            // 从灰→ 绿 绿色部分逐渐增大
            leftColor = (int) argbEvaluator.evaluate(progress, neutralColor, transparentColor);
            rightColor = (int) argbEvaluator.evaluate(progress, neutralColor, answerColor);
            rightRadius = baseRadius + 70 * progress;
            leftRadius = baseRadius;
            rightAlpha = 255;
            leftAlpha =  (int) ((1 - progress) * 255);
        } else {
            leftColor = neutralColor;
            rightColor = neutralColor;
            rightRadius = baseRadius;
            leftRadius = baseRadius;
            rightAlpha = 255;
            leftAlpha =  255;
        }


        // --------------------------------------------绘制2个彩色纯色圆形背景，左侧一个，右侧一个-----
        // 1.左侧圆圈的颜色，在普通状态时，与右侧圆圈颜色一致；达到到最大拖动距离时，是红色
        circlePaint.setColor(leftColor);
        circlePaint.setStyle(Paint.Style.FILL);
        // The left centre lies at bgWidth − baseRadius, left of x = 0 when the radius exceeds
        // bgWidth, so only a cap shows; the right circle is its mirror past viewWidth.
        canvas.drawCircle(bgWidth - baseRadius, viewHeight / 2, leftRadius, circlePaint);

        // 2.右侧圆圈的颜色，向左拖动时逐渐透明，向右拖动时逐渐变绿
        circlePaint.setColor(rightColor);
        canvas.drawCircle(viewWidth + baseRadius - bgWidth, viewHeight / 2, rightRadius, circlePaint);


        // --------------------------------------------绘制2个渐变描边圆形，左侧一个，右侧一个-----
        // 左侧边框圆形背景
        circlePaint.reset();
        circlePaint.setShader(leftShader);
        circlePaint.setStyle(Paint.Style.STROKE);
        // The width is set again every frame because reset cleared it; the alpha set after the
        // shader scales the gradient's output.
        circlePaint.setStrokeWidth(DensityUtils2.dp2px(context, 3));
        circlePaint.setAlpha(leftAlpha);
        canvas.drawCircle(bgWidth - baseRadius, viewHeight / 2, leftRadius, circlePaint);

        // 右侧边框圆形背景
        circlePaint.setShader(rightShader);
        circlePaint.setAlpha(rightAlpha);
        canvas.drawCircle(viewWidth + baseRadius - bgWidth, viewHeight / 2, rightRadius, circlePaint);




        if (state == 1) {
            bitmapPaint.reset();
            // The offscreen layer holds only the refuse icon, so the SRC_IN rectangle tints that
            // icon and not the circles already on the canvas.
            int saveCount = canvas.saveLayer(
                    0,
                    0,
                    canvas.getWidth(),
                    canvas.getHeight(),
                    null,
                    Canvas.ALL_SAVE_FLAG // 设置图层属性的具体标志位
            );

            // dst target 目标形状
            // 底层左侧显示图部分
            canvas.drawBitmap(refuseBitmap, (bgWidth - refuseWidth) / 2, (viewHeight - refuseHeight) / 2, bitmapPaint);
            // 颜色遮罩
            bitmapPaint.setXfermode(xfermode);
            // 从 refuseMask → 白色
            int refuseMaskNewColor = (int) argbEvaluator.evaluate(progress, refuseMaskColor, whiteColor);
            // The tint moves from refuseMaskColor to white as progress goes from 0 to 1.
            bitmapPaint.setColor(refuseMaskNewColor);
            canvas.drawRect(refuseRect, bitmapPaint);
            // The xfermode is cleared before the layer is restored so the answer icon draws
            // normally, faded by 1 − progress until it vanishes at the edge.
            bitmapPaint.setXfermode(null);
            // 还原画布缓存
            canvas.restoreToCount(saveCount);

            // 透明度变淡
            bitmapPaint.setAlpha((int) ((1 - progress) * 255));
            // 顶层：右侧显示图部分
            canvas.drawBitmap(answerBitmap, viewWidth - (bgWidth + answerWidth) / 2, (viewHeight - answerHeight) / 2, bitmapPaint);
        } else if (state == 2) {
            bitmapPaint.reset();
            // Mirror of the refuse branch: the answer icon is tinted from answerMaskColor toward
            // white and the refuse icon fades.
            int saveCount = canvas.saveLayer(0, 0,  canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            // 底层：右侧显示图部分
            canvas.drawBitmap(answerBitmap, viewWidth - (bgWidth + answerWidth) / 2, (viewHeight - answerHeight) / 2, bitmapPaint);

            bitmapPaint.setXfermode(xfermode);

            int answerMaskNewColor = (int) argbEvaluator.evaluate(progress, answerMaskColor, whiteColor);
            bitmapPaint.setColor(answerMaskNewColor);
            canvas.drawRect(answerRect, bitmapPaint);
            bitmapPaint.setXfermode(null);

            canvas.restoreToCount(saveCount);

            // 逐渐透明
            bitmapPaint.setAlpha((int) ((1 - progress) * 255));
            // 顶层
            canvas.drawBitmap(refuseBitmap, (bgWidth - refuseWidth) / 2, (viewHeight - refuseHeight) / 2, bitmapPaint);
        } else {
            // Neutral look: both icons drawn untinted and opaque.
            bitmapPaint.reset();
            canvas.drawBitmap(refuseBitmap, (bgWidth - refuseWidth) / 2, (viewHeight - refuseHeight) / 2, bitmapPaint);
            canvas.drawBitmap(answerBitmap, viewWidth - (bgWidth + answerWidth) / 2, (viewHeight - answerHeight) / 2, bitmapPaint);
        }

        // arrowPaint alpha is 0 from a press until a release that lands in the middle, so the
        // arrows are hidden while dragging and after a completed slide.
        canvas.drawBitmap(leftArrowBitmap, leftArrowX -pulseOffset, leftArrowY, arrowPaint);
        canvas.drawBitmap(rightArrowBitmap, rightArrowX + pulseOffset, rightArrowY, arrowPaint);

        // 按钮
        if (avatarBitmap != null) {
            // The avatar appears only after setBitmap or setImageResource; it is inset 20 ×
            // progress px per side, and its alpha goes from 255 to 155. At progress 0.5 the inset
            // is 10 px and the alpha 205.
            Rect imageButtonRect = new Rect();
            imageButtonRect.set((int) (buttonRect.left + 20 * progress), (int) (buttonRect.top + 20 * progress), (int) (buttonRect.right - 20 * progress), (int) (buttonRect.bottom - 20 * progress));
            imagePaint.setAlpha((int) (255 - 100 * progress));
            canvas.save();

            // The clip radius equals half the inset rectangle's width, so the square crop shows as
            // a disc.
            Path path = new Path();
            path.addCircle((buttonRect.left + buttonRect.right) / 2, (buttonRect.top + buttonRect.bottom) / 2, (buttonRect.right - buttonRect.left) / 2 - 20 * progress, Path.Direction.CW);

            canvas.clipPath(path);

            canvas.drawBitmap(avatarBitmap, null, imageButtonRect, imagePaint);
            canvas.restore();

            // Ring radius is half the avatar width plus 1.5 dp; the 3 dp stroke is centred on its
            // path, so its inner edge meets the avatar border.
            strokePaint.setAlpha((int) (255 - 100 * progress));

            // 半径 = ((imageButtonRight-imageButtonLeft)/2) + 线的宽度的一半
            canvas.drawCircle((imageButtonRect.left + imageButtonRect.right) / 2, (imageButtonRect.top + imageButtonRect.bottom) / 2, (imageButtonRect.right - imageButtonRect.left) / 2 + DensityUtils2.dp2px(context, 1.5f), strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        switch (event.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN: {
                // 1.手指点击，Button.contains(x, y)为 true，才能继续响应滑动事件
                if (!buttonRect.contains(eventX, eventY)) {
                    // Returning false on a press outside the button means no move or up events
                    // reach this view for that gesture.
                    return false;
                }

                // A running snap would keep rewriting buttonRect under the finger, so it is
                // stopped first.
                cancelSlide();
                // 2.不让父控件拦截后续的触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);

                // 3.手指按下，记录触摸时的内部偏移量
                touchOffsetX = eventX - buttonRect.left;
                touchOffsetY = eventY - buttonRect.top;
                arrowPaint.setAlpha(0);
                break;
            }
            // 松开
            case MotionEvent.ACTION_UP: {
                // Thresholds in pixels: with bgWidth 100, refuse when the left edge is at or
                // before 125, answer when the right edge is at or beyond viewWidth − 125; refuse
                // is tested first.
                int buffer = 25;

                if (buttonRect.left <= bgWidth + buffer) {
                    status = "refuse";
                } else if (buttonRect.right >= viewWidth - bgWidth - buffer) {
                    status = "answer";
                } else {
                    status = "normal";
                    arrowPaint.setAlpha(255);
                }

                // 手指松开，增加动画 回弹
                snapToTarget();

                // The handler runs right after the snap animation starts, not when it ends; with
                // no handler set, nothing is called.
                if ("refuse".equals(status)) {
                    if (callHandler != null) {
                        callHandler.refuse();
                    }
                } else if ("answer".equals(status)) {
                    if (callHandler != null) {
                        callHandler.answer();
                    }
                }
                break;
            }
            // 移动
            case MotionEvent.ACTION_MOVE: {
                // The old bounds are copied before moving so the redraw request covers both the
                // vacated and the new position.
                Rect oldButtonRect = new Rect(buttonRect);

                // 1.通过手指点按内部偏移量 计算出当前的左边距
                buttonRect.left = eventX - touchOffsetX;
                if (buttonRect.left < 0) { // 限制 left >= 0
                    buttonRect.left = 0;
                }
                // 2.通过左边距和尺寸 计算出 右边距
                buttonRect.right = buttonRect.left + buttonWidth;
                if (buttonRect.right > viewWidth) { // 限制 right <= viewWidth
                    buttonRect.right = viewWidth;
                    buttonRect.left = viewWidth - buttonWidth;
                }
                // Example: left 0, buttonWidth 270, viewWidth 1080 gives 135 − 540 = −405, so
                // state 1 and progress 1. At exactly 0, state keeps its previous value.
                dragOffset = (buttonRect.left + buttonWidth / 2) - (viewWidth / 2);
                if (dragOffset < 0) {
                    state = 1;
                } else if (dragOffset > 0) {
                    state = 2;
                } else if (dragOffset == 0) {
                    arrowAlphaRight = 128;
                    arrowAlphaLeft = 128;
                }

                progress = (1.0f * Math.abs(dragOffset)) / maxDrag;

                oldButtonRect.union(buttonRect);

                invalidate(oldButtonRect);

                break;
            }
        }
        return true; // 消费事件，不再向上传递
    }

    /**
     * May be null; both calls in ACTION_UP check for it.
     */
    public void setCallHandler(CallActionHandler callHandler) {
        this.callHandler = callHandler;
    }

    /**
     * Decodes the raw resource, then square-crops it the same way as setBitmap.
     */
    public void setImageResource(int resId) {
        InputStream is = getContext().getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The button is square, so this reduces to width ≥ height: 400×300 crops from x = 50 to
        // 300×300, and 300×400 crops from y = 50.
        if ((bitmapWidth * 1.0f / buttonWidth) >= (bitmapHeight * 1.0f / buttonHeight)) {
            // 原图宽高比不小于按钮宽高比时，从水平中间截取正方形
            avatarBitmap = Bitmap.createBitmap(bitmap, (bitmapWidth - bitmapHeight) / 2, 0, bitmapHeight, bitmapHeight);
        } else {
            avatarBitmap = Bitmap.createBitmap(bitmap, 0, (bitmapHeight - bitmapWidth) / 2, bitmapWidth, bitmapWidth);
        }
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if ((bitmapWidth * 1.0f / buttonWidth) >= (bitmapHeight * 1.0f / buttonHeight)) {
            // 原图宽高比不小于按钮宽高比时，从水平中间截取正方形
            avatarBitmap = Bitmap.createBitmap(bitmap, (bitmapWidth - bitmapHeight) / 2, 0, bitmapHeight, bitmapHeight);
        } else {
            avatarBitmap = Bitmap.createBitmap(bitmap, 0, (bitmapHeight - bitmapWidth) / 2, bitmapWidth, bitmapWidth);
        }
        invalidate();
    }

    /**
     * Recentres using the last measured size and zeroes progress and state; stopAnim then cancels
     * the pulse and any snap, so startAnim must be called again for the arrows to move.
     */
    public void reset() {
        dragOffset = 0;
        progress = 0;
        arrowAlphaRight = 128;
        arrowAlphaLeft = 128;
        state = 0;

        buttonRect = new Rect((viewWidth - buttonWidth) / 2, (viewHeight - buttonHeight) / 2, (viewWidth + buttonWidth) / 2, (viewHeight + buttonHeight) / 2);

        invalidate();
        stopAnim();
    }

    /**
     * 根据当前的状态，计算出要回弹到的位置并执行回弹动画
     */
    private void snapToTarget() {
        // Only the edge matching the drag direction is a target; any other status returns to 0.
        // State 0 gives a zero-length animation that recentres the button.
        int from = 0;
        int to = 0;
        if (state == 1) {
            if ("refuse".equals(status)) {
                from = dragOffset;
                to = -maxDrag;
            } else { // 回到中间
                from = dragOffset;
                to = 0;
            }
        } else if(state == 2) {
            if ("answer".equals(status)) {
                from = dragOffset;
                to = maxDrag;
            } else { // 回到中间
                from = dragOffset;
                to = 0;
            }
        }

        slideAnimator = ValueAnimator.ofInt(from, to);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dragOffset = (int) animation.getAnimatedValue();
                // Inverse of the ACTION_MOVE formula: at dragOffset −maxDrag the left edge is 0.
                buttonRect.left = (dragOffset + viewWidth / 2) - buttonWidth / 2;
                buttonRect.right = buttonRect.left + buttonWidth;
                progress = (1.0f * Math.abs(dragOffset)) / maxDrag;
                invalidate();
            }
        });

        // 回弹时长，根据起点 偏移量 决定 时长，偏移量越大，回弹越慢
        int duration = Math.abs(to - from) * 2;
        // 2 ms per pixel travelled: from −300 to −405 takes 210 ms, and from −300 back to 0 takes
        // 600 ms.
        slideAnimator.setDuration(duration);
        slideAnimator.start();
    }

    private void cancelSlide() {
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
            // Dropping the listeners stops late frames of the cancelled animator from touching
            // buttonRect.
            slideAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Animators run only on a Looper thread: the pulse starts on the view's thread, tried again
     * every 100 ms until onSizeChanged has set the arrow gap.
     */
    private final Runnable pulseStarter = new Runnable() {
        @Override
        public void run() {
            startAnim();
        }
    };

    public void startAnim() {
        // Clears any queued retry so repeated calls leave at most one pending.
        removeCallbacks(pulseStarter);
        // 等待 onSizeChanged 计算出箭头间距
        if (arrowGap == 0) {
            // Before onSizeChanged, arrowGap is still 0, so the start is retried 100 ms later.
            postDelayed(pulseStarter, 100);
            return;
        }

        int maxOffset = arrowGap; // 距离越远动画才越明显

        if (pulseAnimator == null) {
            // Created once and reused: 0 → arrowGap → 0 over 1000 ms, repeated forever; stopAnim
            // removes the listener added here.
            pulseAnimator = ValueAnimator.ofInt(0, maxOffset, 0);
        }
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseOffset = (int) animation.getAnimatedValue();
                // postInvalidate rather than invalidate, so the redraw request works from
                // whichever thread delivers the update.
                postInvalidate();
            }
        });
        pulseAnimator.setDuration(1000);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.start();
    }

    public void stopAnim() {
        // Dropping the queued retry keeps a pending start from reviving the pulse after a stop.
        removeCallbacks(pulseStarter);
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
            pulseAnimator.removeAllUpdateListeners();
        }
        cancelSlide();
    }

}
