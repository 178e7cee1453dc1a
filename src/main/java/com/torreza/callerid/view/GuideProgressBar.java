/*
 * Stacks a caption bubble above a StationProgress in a vertical, horizontally centred column, and
 * passes the progress calls straight through to that child. The caption changes only through
 * setTitle, while the progress, station and step calls change only the StationProgress, so callers
 * keep the two in step themselves.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billion.yishow.R;

import app.call.util.DensityUtils2;

public class GuideProgressBar extends LinearLayout {

    private StationProgress stationProgress;

    private TextView titleView;

    public GuideProgressBar(Context context) {
        super(context);
        initViews();
    }

    public GuideProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GuideProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        titleView = new TextView(getContext());
        titleView.setBackgroundResource(R.drawable.bg_step);
        // Fixed 183 by 35 dp box for the bubble background; the 5 dp bottom padding below lifts
        // the text inside it.
        LayoutParams layoutParams = new LayoutParams(DensityUtils2.dp2px(183),DensityUtils2.dp2px(35));
        titleView.setLayoutParams(layoutParams);
        titleView.setText("还差1步就能拿到奖励哦！");
        titleView.setTextSize(14);
        titleView.setTextColor( Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0,0,0,DensityUtils2.dp2px(5));
        addView(titleView);
        // The station strip works out its own size in onMeasure, so wrap-content here takes its
        // computed width and height.
        ViewGroup.LayoutParams staParams = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        stationProgress = new StationProgress(getContext());
        stationProgress.setLayoutParams(staParams);
        addView(stationProgress);
    }



    /**
     * Takes a percentage from 0 to 100, as StationProgress.setProgress documents, whatever the
     * parameter name suggests.
     */
    public void setProgress(int count){
        stationProgress.setProgress(count);
    }

    /**
     * Stations are numbered from 1; StationProgress.arriveStation turns the number into a
     * percentage.
     */
    public void arriveStation(int stationNo){
        stationProgress.arriveStation(stationNo);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setLeftStepCount(int count){
        stationProgress.setLeftStepCount(count);
    }

    public void forwardByStep(){
        stationProgress.forwardByStep();
    }
}
