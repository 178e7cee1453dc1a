/*
 * Lays out a horizontal progress bar with three stations spread along it, and turns station
 * numbers and step counts into the bar's 0 to 100 percentage. The bar is fixed at 242 by 16 dp.
 * onMeasure takes the bar's width and 1.2 times the tallest station's height. onLayout centres the
 * bar vertically and places each station so that its icon's centre sits on the bar, at one, three
 * and five sixths of the width, the same points the percentages from arriveStation reach.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.billion.yishow.R;

import app.call.util.DensityUtils2;

public class StationProgress extends ViewGroup {

    private WhorlProgressView progressView;

    /**
     * 相邻两站间距一半对应的百分比
     */
    private float stationSpacing;

    /**
     * 一步中包含进度条部分
     */
    private float stepIncrement;

    public StationProgress(Context context) {
        super(context);
        initViews();
    }

    public StationProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StationProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils2.dp2px(242), DensityUtils2.dp2px(16));
        progressView = new WhorlProgressView(getContext());
        progressView.setLayoutParams(params);
        StationView stationView1 = new StationView(getContext(), R.drawable.icon_step_one, "选择主题");
        StationView stationView2 = new StationView(getContext(), R.drawable.icon_step_two, "基本权限");
        StationView stationGiftView = new StationView(getContext(), R.drawable.icon_gift, "设置完成");
        addView(progressView);
        addView(stationView1);
        addView(stationView2);
        addView(stationGiftView);
        // One sixth of 100: the three stations sit at 1/6, 3/6 and 5/6 of the width.
        stationSpacing = 16.666666F;
    }

    /**
     * 设置进度百分比
     *
     * @param progress progress (0-100)
     */
    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    public void arriveStation(int stationNo) {
        // Station n maps to 2n - 1 sixths: 1 gives 16.67, 2 gives 50 and 3 gives 83.33; the first
        // branch yields the same value the formula would.
        if (stationNo == 1) {
            progressView.setProgress(stationSpacing);
        } else {
            progressView.setProgress(stationSpacing * (2 * stationNo - 1));
        }
    }

    public float getProgress() {
        return progressView.getProgress();
    }

    /**
     * 设置还差多少步完成对应的百分比
     * @param stepCount stepCount
     */
    public void setLeftStepCount(int stepCount) {
        // Splits what remains up to 100 evenly: progress 50 with 2 steps left gives 25 per step.
        stepIncrement = (100 - progressView.getProgress()) / stepCount;
    }

    public void forwardByStep(){
        // Until setLeftStepCount has set a positive increment, stepping does nothing.
        if (stepIncrement <= 0){
            return;
        }
        // Each call adds the same increment, so from 50 with 2 steps the bar reads 75 and then
        // 100.
        progressView.setProgress(progressView.getProgress() + stepIncrement);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);

            int width = childView.getMeasuredWidth();
            int height = childView.getMeasuredHeight();

            if (childView instanceof WhorlProgressView) {
                // The width comes from the bar alone; station widths never widen the group.
                maxWidth = width;
                continue;
            }

            if (childView instanceof StationView) {
                if (maxHeight < height)
                    maxHeight = height;
                continue;
            }
        }
        setMeasuredDimension(maxWidth, (int) (maxHeight * 1.2));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // With the bar plus three stations, sub is 6 and current takes the values 1, 3 and 5,
        // placing the centres at 1/6, 3/6 and 5/6 of the width; e.g. a 600 px bar puts them at
        // 100, 300 and 500.
        int sub = (childCount - 1) * 2;
        int current = 1;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int width = childView.getMeasuredWidth();
            int height = childView.getMeasuredHeight();
            if (childView instanceof WhorlProgressView) {
                childView.layout(0, getMeasuredHeight() / 2 - height / 2, width, getMeasuredHeight() / 2 + childView.getMeasuredHeight() / 2);
                continue;
            }

            if (childView instanceof StationView) {
                StationView stationView = (StationView) childView;
                // The top is the group's middle minus half the icon height, so the icon's centre
                // sits on the bar's centre line and the title falls below it.
                childView.layout((getMeasuredWidth() * current / sub) - width / 2, (getMeasuredHeight() / 2 - stationView.getImageHeight() / 2), (getMeasuredWidth() * current / sub) + width / 2,
                        getMeasuredHeight() / 2 - stationView.getImageHeight() / 2 + height);
                current = current + 2;
            }
        }
    }
}
