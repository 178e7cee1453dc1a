/*
 * Compound row view that inflates layout_wall_task into itself and offers setters for its icon,
 * title, subtitle and action text, plus a click listener for the action view alone. Every
 * constructor ends in initViews, so the child views exist before any setter is called.
 */
package com.sollavex.integralwall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.billion.yishow.R;


public class TaskLayout extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView doView;

    public TaskLayout(Context context) {
        // The shorter constructors chain down with null attributes and a zero style.
        this(context, null);
    }

    public TaskLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * RelativeLayout's four-argument constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TaskLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children to it. The returned view
        // is therefore this layout itself, and the lookups find its children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_wall_task, this);
        iconView = v.findViewById(R.id.wall_task_icon);
        titleView = v.findViewById(R.id.wall_task_title);
        subtitleView = v.findViewById(R.id.wall_task_subtitle);
        doView = v.findViewById(R.id.wall_task_do);
    }

    public void setIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setIcon(Bitmap icon) {
        iconView.setImageBitmap(icon);
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubtitle(@StringRes int subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setDoText(@StringRes int doText) {
        doView.setText(doText);
    }

    public void setDoText(CharSequence doText) {
        doView.setText(doText);
    }

    /**
     * Only the action text view gets the listener, so taps elsewhere on the row are not handled
     * here.
     */
    public void setDoClickListener(View.OnClickListener listener) {
        doView.setOnClickListener(listener);
    }
}
