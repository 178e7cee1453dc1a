/*
 * Runs a call screen where a pumpkin image, idling in a side-to-side shake, is dragged
 * horizontally to refuse or answer. The constructor inflates the layout and starts the shake. A
 * press stops the shake, and moves follow the finger within clamped limits. A release near the
 * left limit calls refuse and one near the right limit calls answer. Every release then animates
 * the pumpkin back to the center, and when that animation ends the shake starts again.
 * returnAnimator is non-null only while a return runs, which is how a press made during it gets
 * ignored.
 */
package com.eltaria.internal.template;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.call.util.CallActionHandler;
import app.call.util.DensityUtils2;
import com.billion.yishow.R;

public class TemplateHalloween extends RelativeLayout implements View.OnTouchListener {

    private Context context;
    private int screenWidth;
    private CallActionHandler callHandler;
    private ImageView pumpkinView;
    private int pumpkinWidth;
    private int margin;
    private ValueAnimator returnAnimator;
    private ValueAnimator shakeAnimator;

    public TemplateHalloween(Context context) {
        this(context, null);
    }

    public TemplateHalloween(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateHalloween(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        // Starting here means the shake runs from construction, using the screenWidth that
        // initView has already read.
        startShake();
    }


    public void setCallHandler(CallActionHandler callHandler) {
        this.callHandler = callHandler;
    }

    private void initView(){
         context=getContext();
         // The layout is attached to this view. The pumpkin's drawable must be a BitmapDrawable
         // for the cast below.
         LayoutInflater.from(context).inflate(R.layout.layout_alloween_template,this,true);
         pumpkinView=findViewById(R.id.iv_pumpkin);
         BitmapDrawable pumpkinDrawable = (BitmapDrawable) pumpkinView.getDrawable();
         // This is the bitmap's pixel width, not the laid-out width of the view.
         pumpkinWidth = pumpkinDrawable.getBitmap().getWidth();
         pumpkinView.setOnTouchListener(this);
         //屏幕的宽
         screenWidth = DensityUtils2.getScreenWidth(context);
         margin = DensityUtils2.dp2px(context,20);
    }


    @Override
    public boolean onTouch(View v,MotionEvent event){
        // Example: screenWidth 1080, pumpkinWidth 200, margin 60 (20 dp at 3x density). The raw
        // finger x is clamped to the range 160 to 920.
        float movePositionX=event.getRawX();
        if(movePositionX<=(pumpkinWidth/2+margin)){
            movePositionX=pumpkinWidth/2+margin;
        }else if(movePositionX>= (screenWidth-pumpkinWidth/2-margin)){
            movePositionX=screenWidth-pumpkinWidth/2-margin;
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //暂停摇摆动画
                stopShake();
                //在回到原位进行过程中也将touch事件暂停
                if(returnAnimator!=null&&returnAnimator.isRunning()){
                    // A press during a return drops the gesture. The shake, already stopped above,
                    // restarts when the return ends.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //根据view中心点位移动到手的移动的位置
                pumpkinView.setX(movePositionX-pumpkinWidth/2-margin);
                break;
            // A release in the first 40 dp refuses, and one within 40 dp of the right limit
            // answers. With the numbers above the right limit is 1080 - 200 - 120 = 760, so the
            // answer zone runs from 760 less 40 dp up to 760.
            case MotionEvent.ACTION_UP:
                //判断松开的距离
                //拒接区域
                if(pumpkinView.getX()>=0&&pumpkinView.getX()<= DensityUtils2.dp2px(context,40)){
                    //执行挂断动作
                    if(callHandler!=null){
                        callHandler.refuse();
                    }

                }else if(pumpkinView.getX()< (screenWidth-pumpkinWidth)/2&&pumpkinView.getX()>=0){
                    //拖动范围

                }else if(pumpkinView.getX()>=screenWidth-pumpkinWidth-2*margin-DensityUtils2.dp2px(context,40)){
                    //执行接听动作
                    if(callHandler!=null){
                        callHandler.answer();
                    }

                }else if(pumpkinView.getX()>(screenWidth-pumpkinWidth)/2){

                }
                // Every release returns the pumpkin to the center, whether or not it acted.
                returnToCenter();
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A return still running would start the shake again when it ends.
        if (returnAnimator != null) {
            returnAnimator.cancel();
        }
        // This must come after the cancel above. Cancelling runs onAnimationEnd, which calls
        // startShake, and this call stops that new shake.
        stopShake();
    }

    //停止震动
    private void stopShake() {
        //判断与动画是否存在，已存在且正在执行
        if (shakeAnimator!=null&&shakeAnimator.isRunning()){
            shakeAnimator.cancel();
            // The reference is cleared only when the animator was running.
            shakeAnimator=null;
        }
    }

    //开始震动
    private void startShake() {
        //设置位移动画，从0-8-8-0
        shakeAnimator=ValueAnimator.ofInt(0,8,-8,8,-8,0,0);

        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentX=(Integer)animation.getAnimatedValue();
                //确保动画执行回来，与回到中点时的位置相同
                int startX=(screenWidth-pumpkinWidth)/2-margin;
                pumpkinView.setX(startX+DensityUtils2.dp2px(context,currentX));
            }
        });
        shakeAnimator.setDuration(1500);
        shakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        //开始动画
        shakeAnimator.start();
    }

    //返回中点
    private void returnToCenter() {
        //通过当前x坐标值向中点移动，做动画
        returnAnimator=ValueAnimator.ofFloat(pumpkinView.getX(),(screenWidth-pumpkinWidth)/2-margin);
        returnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value=(float)animation.getAnimatedValue();
                pumpkinView.setX(value);
            }
        });
        returnAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //恢复为null
                returnAnimator=null;
                //动画执行结束后，开始执行震动动画
                startShake();
            }
        });
        returnAnimator.setDuration(500);
        returnAnimator.start();
    }
}
