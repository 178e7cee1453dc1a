/*
 * Shows a permission-guide screen carrying the app's icon and name, stretched to the full screen
 * width, with a gesture image sliding sideways in an endless loop. Tapping anywhere on the root
 * layout closes it. The activity registers itself with ActivityStack in onCreate and removes
 * itself in onDestroy, so the stack holds it only while it lives. onStop cancels the looping slide
 * so it does not keep running while the screen is hidden.
 */
package com.eltaria;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.call.util.ActivityStack;
import app.call.util.EmptyActivityStarter;
import app.call.util.DensityUtils2;
import com.billion.yishow.R;

public class GuidePermissionActivity extends Activity {

    private ImageView iconView;
    private TextView appNameView;
    private ImageView gestureView;
    private ImageView toggleView;
    TranslateAnimation animation;

    private float startX;
    private float startY;
    private float endX;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide_permission);
        ActivityStack.put(this);
        setupViews();
    }

    private void setupViews(){
        iconView = findViewById(R.id.icon);
        appNameView = findViewById(R.id.appname);
        gestureView = findViewById(R.id.iv_gesture);
        toggleView = findViewById(R.id.iv_toggle);
        iconView.setImageDrawable(EmptyActivityStarter.getAppIcon(this));
        appNameView.setText(EmptyActivityStarter.getAppName(this));

        rootLayout = findViewById(R.id.rootview);
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        // Overrides whatever width the layout file gives the root, so the dialog-style layout
        // always spans the screen.
        layoutParams.width = DensityUtils2.getScreenWidth(this);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuidePermissionActivity.this.finish();
            }
        });

        // These positions are read during onCreate, before any layout pass, so they hold whatever
        // the view reports at that moment rather than its final on-screen place.
        startX = gestureView.getX();
        startY = gestureView.getY();
        // The slide spans 130 px to the right; for example, startX 0 gives endX 130. Start and end
        // Y are both startY, so the motion is purely horizontal.
        endX = startX+ 130;

        animation = new TranslateAnimation(startX ,endX,startY,startY);
        animation.setDuration(1200);
        // -1 is Animation.INFINITE, so the slide restarts from startX after every 1200 ms pass
        // until onStop cancels it.
        animation.setRepeatCount(-1);
        gestureView.startAnimation(animation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (animation != null){
            animation.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }

}
