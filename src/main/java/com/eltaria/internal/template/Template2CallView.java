/*
 * Draws an incoming-call screen with a refuse button on the left and an answer button on the
 * right, two swinging arrows between them, and translucent circles around whichever button is
 * pressed. onSizeChanged works out every position from the view width and the bitmap sizes.
 * onTouchEvent picks a target button, measures how far the finger has moved from its center, and
 * calls the handler once that distance reaches maxRadius. onDraw reads the fields the touch code
 * and the two animators set. touchTarget ties these together: it chooses which circle onDraw draws
 * and whether a move or release still acts.
 */
package com.eltaria.internal.template;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.call.util.CallActionHandler;
import com.billion.yishow.R;

/**
 * 光圈来电
 * 
 */
public class Template2CallView extends View {




    //绘制资源
    private Paint bitmapPaint;//按钮图片的画笔
    private Paint arrowPaint;//箭头的画笔
    private Paint strokePaint;//圆圈的画笔（空心）
    private Paint fillPaint;//圆圈的画笔（实心）

    private Bitmap refuseBitmap;
    private Bitmap answerBitmap;
    private Bitmap rightArrowBitmap;
    private Bitmap leftArrowBitmap;



    //COLOR资源
    private int translucentColor;//半透明的颜色

    //View宽高
    private int viewWidth, viewHeight;

    //两个圆的半径
    private int maxRadius;//按钮最大的圆的半径
    private int fillRadius;//按钮填充圆的半径（圆心圆）

    private int sideMargin;//距离屏幕两侧的距离
    private int bottomMargin;//距离底部的距离

    private Rect refuseRect;//拒绝按钮
    private Rect answerRect;//接听按钮

    /**
     * A third of the bitmap width. Each button rect is shifted this far toward its screen edge,
     * for example 60 px for a 180 px wide bitmap.
     */
    private int buttonOffset;//按钮的内部距离

    private int buttonWidth;
    private int buttonHeight;


    private int[] refuseCenter;//拒接的按钮中心点
    private int[] answerCenter;//接听的按钮中心点

    /**
     * Also the swing amplitude of the arrow animation. While it is 0, onSizeChanged has not run
     * yet, and startAnim waits.
     */
    private int arrowGap;//箭头直接的间隔

    private int rightArrowX;
    private int rightArrowY;

    private int leftArrowX;
    private int leftArrowY;


    private int strokeWidth;//当前圆圈的宽带（画笔的宽度）
    private int touchDistance;//滑动过程中的距离
    /**
     * 0 means no button is held, including after a move has already refused or answered.
     */
    private int touchTarget;//触摸的目标，1：refuse 2：answer 3：refuseAnim 4:answerAnim


    private CallActionHandler callHandler;
    private ValueAnimator arrowAnimator;
    private int arrowOffset;

  public Template2CallView(Context context) {
        this(context,null);
    }

    public Template2CallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Must run before onSizeChanged, which reads the bitmap sizes. The refuse bitmap alone sets
     * the button size used for both buttons.
     */
    private void  initView(){
        bitmapPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint=new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The color's alpha byte is 0x4c, which is 76. The touch code's alpha values of 76
        // reproduce this opacity.
        translucentColor = Color.parseColor("#4cffffff");
        strokePaint.setColor(translucentColor);

        fillPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(translucentColor);

        refuseBitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.template2_refuse);
        answerBitmap=BitmapFactory.decodeResource(getResources(),  R.drawable.template2_answer);
        rightArrowBitmap=BitmapFactory.decodeResource(getResources(),  R.drawable.template2_right_arrow);
        leftArrowBitmap=BitmapFactory.decodeResource(getResources(),  R.drawable.template2_left_arrow);

        buttonWidth=refuseBitmap.getWidth();
        buttonHeight=refuseBitmap.getHeight();

        buttonOffset=buttonWidth/3;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //view尺寸
        viewWidth = w;
        viewHeight = h;


        // Example with a 1080 px wide view and a 180 px wide bitmap: sideMargin 154, bottomMargin
        // (int) 338.8 = 338, maxRadius 154 + 90 = 244.
        sideMargin=viewWidth/7;
        bottomMargin=(int)(sideMargin*2.2);
        refuseRect=new Rect(sideMargin-buttonOffset,h-bottomMargin-buttonHeight//left,top
                ,sideMargin-buttonOffset+buttonWidth,h-bottomMargin);//right,bottom
        answerRect=new Rect(w-sideMargin-buttonWidth+buttonOffset,h-bottomMargin-buttonHeight//left,top
                ,viewWidth-sideMargin+buttonOffset,h-bottomMargin);//right,bottom

        //半径
        maxRadius = sideMargin + buttonWidth / 2;
        // Starting both at maxRadius means a ring drawn before any move covers the button from its
        // center out to maxRadius.
        strokeWidth = maxRadius;
        fillRadius = maxRadius;

        // maxRadius - buttonOffset equals sideMargin - buttonOffset + buttonWidth/2, the
        // horizontal center of refuseRect (184 in the example). Both centers share the same y, the
        // vertical middle of the rects.
        refuseCenter=new int[]{maxRadius-buttonOffset,h-bottomMargin-buttonHeight/2};
        answerCenter=new int[]{viewWidth-sideMargin-buttonWidth/2+buttonOffset,h-bottomMargin-buttonHeight/2};

        arrowGap=sideMargin/3;

        // The right arrow starts arrowGap/3 past the refuse button's right half, and the left
        // arrow ends the same distance before the answer button. In the example this gives 184 +
        // 90 + 17 = 291.
        rightArrowX=refuseCenter[0]+buttonWidth/2+arrowGap/3;
        rightArrowY=refuseCenter[1]-rightArrowBitmap.getHeight()/2;

        leftArrowX=answerCenter[0]-buttonWidth/2-arrowGap/3-leftArrowBitmap.getWidth();
        leftArrowY=answerCenter[1]-leftArrowBitmap.getHeight()/2;


    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A ring of radius touchDistance + strokeWidth/2 and width strokeWidth spans touchDistance
        // to touchDistance + strokeWidth. The touch code keeps strokeWidth = maxRadius -
        // touchDistance, so the outer edge stays at maxRadius while the inner edge follows the
        // finger. For example, distance 100 gives width 144 and radius 172.
        strokePaint.setStrokeWidth(strokeWidth);
        if(touchTarget==1){
            // The disc's radius comes from circleAnimator, and it shows only while fillPaint's
            // alpha is 76.
            canvas.drawCircle(refuseCenter[0],refuseCenter[1],circleRadius,fillPaint);
            canvas.drawCircle(refuseCenter[0],refuseCenter[1],touchDistance + strokeWidth / 2, strokePaint);

        }else if(touchTarget==2){
            canvas.drawCircle(answerCenter[0],answerCenter[1],circleRadius,fillPaint);
            canvas.drawCircle(answerCenter[0],answerCenter[1],touchDistance + strokeWidth / 2, strokePaint);

        }if(touchTarget==3){
            // Targets 3 and 4 are set by a release short of maxRadius; they shrink a disc back to
            // the center over several frames.
            drawFillCircle(canvas,refuseCenter[0],refuseCenter[1]);

        }if(touchTarget==4){
            // Both centers have the same y, so refuseCenter[1] also places the answer button's
            // disc.
            drawFillCircle(canvas,answerCenter[0],refuseCenter[1]);

        }

        // The buttons are drawn after the circles so they sit on top of them.
        canvas.drawBitmap(refuseBitmap,refuseRect.left,refuseRect.top,bitmapPaint);
        canvas.drawBitmap(answerBitmap,answerRect.left,answerRect.top,bitmapPaint);
        //箭头
        canvas.drawBitmap(rightArrowBitmap,rightArrowX+arrowOffset,rightArrowY,arrowPaint);
        canvas.drawBitmap(leftArrowBitmap,leftArrowX-arrowOffset,leftArrowY,arrowPaint);




    }
    /**
     * The press code and the end of circleAnimator set these as 0/76 or 76/0, so either the disc
     * or the ring is visible.
     */
    private int strokeAlpha;
    private int fillAlpha;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // The style goes back to STROKE because drawFillCircle leaves strokePaint set to
                // FILL.
                touchTarget=0;
                strokePaint.setStyle(Paint.Style.STROKE);
                fillRadius=maxRadius;
                strokeWidth=maxRadius;
                touchDistance=0;
                if (refuseRect.contains(eventX,eventY)){
                    touchTarget=1;
                    // Stops a parent view from taking over the drag once a button is hit.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    //开始拉伸动画
                    strokeAlpha=76*0;
                    fillAlpha=76-strokeAlpha;
                    strokePaint.setAlpha(strokeAlpha);
                    fillPaint.setAlpha(fillAlpha);
                    startCircleAnim();

                }else if (answerRect.contains(eventX,eventY)){
                    touchTarget=2;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // 开始拉伸动画
                    strokeAlpha=76*0;
                    fillAlpha=76-strokeAlpha;
                    strokePaint.setAlpha(strokeAlpha);
                    fillPaint.setAlpha(fillAlpha);
                    startCircleAnim();

                }else {
                    // Returning false on a press outside both rects declines the gesture, so its
                    // later events are not delivered to this view.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchTarget==1){
                    // This is the straight-line distance from the finger to the button center,
                    // truncated to an int.
                    touchDistance = (int)Math.sqrt(Math.pow(refuseCenter[0]- eventX, 2) + Math.pow(refuseCenter[1] - eventY, 2));
                    // The first move at or beyond maxRadius acts and ends the gesture's target,
                    // so later moves and the release act no more.
                    if(touchDistance>=maxRadius){
                         if(callHandler!=null){
                             callHandler.refuse();
                         }
                         touchTarget=0;
                    }

                }else if (touchTarget==2){
                    touchDistance = (int)Math.sqrt(Math.pow(answerCenter[0]- eventX, 2) + Math.pow(answerCenter[1] - eventY, 2));
                    if(touchDistance>=maxRadius){
                        if(callHandler!=null){
                            callHandler.answer();
                        }
                        touchTarget=0;
                    }
                }
                // The clamp keeps strokeWidth from going negative. At maxRadius the width is 0 and
                // the stroke alpha is 0, so the ring disappears.
                if(touchDistance>maxRadius){
                    touchDistance=maxRadius;
                    strokeAlpha=76*0;
                    strokePaint.setAlpha(strokeAlpha);
                }
                // This also runs when touchTarget is 0, reusing the last measured distance.
                strokeWidth=maxRadius-touchDistance;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                   // Animator.cancel calls onAnimationEnd before stopCircleAnim removes the
                   // listeners, so the alpha swap still happens on an early release.
                   stopCircleAnim();
                  if(touchTarget==1){
                      // The release measures the distance again. It can act only if no move has
                      // acted already, because that move set the target to 0.
                      touchDistance = (int)Math.sqrt(Math.pow(refuseCenter[0]- eventX, 2) + Math.pow(refuseCenter[1] - eventY, 2));

                      if(touchDistance>=maxRadius){
                          //拒绝来电
                          if(callHandler!=null){
                              callHandler.refuse();
                          }

                      }else {
                          //回到原位（）
                          touchTarget=3;

                      }
                  }else if(touchTarget==2){
                      touchDistance = (int)Math.sqrt(Math.pow(answerCenter[0]- eventX, 2) + Math.pow(answerCenter[1] - eventY, 2));

                      if(touchDistance>=maxRadius){
                          //接听来电
                          if(callHandler!=null){
                              callHandler.answer();
                          }

                      }else {
                          //回到原位（）
                          touchTarget=4;

                      }
                  }
                // This is the same clamp as on move, so the last frame drawn after release keeps a
                // width of zero or more.
                if(touchDistance>maxRadius){
                    touchDistance=maxRadius;
                    strokeAlpha=76*0;
                    strokePaint.setAlpha(strokeAlpha);
                }
                strokeWidth=maxRadius-touchDistance;
                invalidate();
                break;
        }

        return true;
    }

       /**
        * Paints a filled disc with strokePaint at its current alpha, then shrinks fillRadius by 30
        * and schedules another frame. It stops once fillRadius is negative. Starting from 244, it
        * draws 244, 214, … 4, which is nine frames.
        */
       private void  drawFillCircle(Canvas canvas,int centerX,int centerY){
           strokePaint.setStyle(Paint.Style.FILL);
           if(fillRadius>=0){
               canvas.drawCircle(centerX,centerY,fillRadius,strokePaint);
               fillRadius=fillRadius-30;
               postInvalidate();
           }

       }


       /**
        * May be null; every call site checks before calling refuse or answer.
        */
       public void setCallHandler(CallActionHandler handler){
           this.callHandler=handler;
       }


       /**
        * Animators run only on a Looper thread: the arrows start on the view's thread, tried
        * again every 100 ms until onSizeChanged has set arrowGap, the amplitude of their swing.
        */
       private final Runnable arrowStarter = new Runnable() {
           @Override
           public void run() {
               startAnim();
           }
       };

       /**
        * removeCallbacks keeps at most one pending retry. The animator is built once, going 0 →
        * arrowGap → 0 over one second and repeating forever. Each frame copies the value into
        * arrowOffset and redraws.
        */
       public void startAnim(){
           removeCallbacks(arrowStarter);
           if (arrowGap==0){
               postDelayed(arrowStarter, 100);
               return;
           }
           int distance=arrowGap;
           if(arrowAnimator==null){
               arrowAnimator=ValueAnimator.ofInt(0,distance,0);
           }
           arrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animation) {
                   arrowOffset=(int)animation.getAnimatedValue();
                   postInvalidate();
               }
           });
           arrowAnimator.setDuration(1000);
           arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
           arrowAnimator.start();
       }
       /**
        * Also drops a pending retry and stops circleAnimator. Listeners are removed only from an
        * arrow animator that is still running.
        */
       public void stopAnim(){
           removeCallbacks(arrowStarter);
           if(arrowAnimator!=null){
               if(arrowAnimator.isRunning()){
                   arrowAnimator.cancel();
                   arrowAnimator.removeAllUpdateListeners();
               }

           }
           stopCircleAnim();

       }

       /**
        * A new animator is made on each press. It grows circleRadius from 0 to maxRadius in 200
        * ms, redrawing on every frame.
        */
       public void startCircleAnim(){

           circleAnimator = ValueAnimator.ofInt(0, maxRadius);
           circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               public void onAnimationUpdate(ValueAnimator animation) {
                   circleRadius = (Integer) animation.getAnimatedValue();
                   postInvalidate();
               }
           });
           circleAnimator.addListener(new Animator.AnimatorListener() {
              public void onAnimationStart(Animator animator){

              }
              public void onAnimationEnd(Animator animator){
                  // When the animation ends, the disc fades to 0 and the ring takes alpha 76, so
                  // the ring follows the drag from then on.
                  strokeAlpha=76;
                  fillAlpha=76-strokeAlpha;
                  strokePaint.setAlpha(strokeAlpha);
                  fillPaint.setAlpha(fillAlpha);
              }
               public void onAnimationCancel(Animator animator){

               }
               public void onAnimationRepeat(Animator animator){

               }
           });
           circleAnimator.setDuration(200);
           circleAnimator.start();



       }

       /**
        * Does nothing unless the animator exists and is running. The end listener still fires
        * during cancel, before it is removed.
        */
       public void stopCircleAnim(){
           if(circleAnimator!=null){
               if(circleAnimator.isRunning()){
                   circleAnimator.cancel();
                   circleAnimator.removeAllUpdateListeners();
                   circleAnimator.removeAllListeners();
               }
           }
       }



    /**
     * Replaced on every press inside a button.
     */
    private ValueAnimator circleAnimator;

    /**
     * Radius of the disc drawn for targets 1 and 2.
     */
    private int circleRadius;


}
