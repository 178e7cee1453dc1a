/*
 * Builds one station marker, an icon above a 12 sp white title, stacked vertically and centred
 * horizontally. StationProgress reads the icon's measured height to line the icon up with its bar.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StationView extends LinearLayout {

    private ImageView icon;

    public StationView(Context context,int iconId, String title) {
        super(context);
        initViews(iconId,title);
    }

    public StationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stations inflated from XML get resource id 0 and an empty title.
        initViews(0,"");
    }

    public StationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(0,"");
    }

    private void initViews(int iconId,String title){
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Wrap-content on both axes, so the station takes the size of its icon and title.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        icon = new ImageView(getContext());
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        icon.setLayoutParams(iconParams);
        icon.setImageResource(iconId);
        addView(icon);
        TextView titleView = new TextView(getContext());
        titleView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(12);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(title);
        addView(titleView);
    }

    /**
     * Returns the icon's measured height, which is zero until this view has been measured;
     * StationProgress calls it in onLayout, after measuring.
     */
    public int getImageHeight(){
        return icon.getMeasuredHeight();
    }
}
