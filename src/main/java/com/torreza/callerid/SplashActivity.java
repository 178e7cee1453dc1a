/*
 * Decides at startup whether to play the one-time Lottie splash or go straight to MainActivity.
 * Every launch first reads a stored first-launch time from SharedPrefs, saving it and logging a
 * stat event when it is missing. Once an hour has passed since that time, it sets
 * AppConstants.initialized. While is_first_launcher is still true, the splash layout plays, and
 * when the animation ends any missing dangerous permissions are requested. finishFirstLaunch runs
 * after the answer, or at once if none are missing. It opens MainActivity with the launch extras
 * and clears the flag, so later launches take the direct path.
 */
package com.torreza.callerid;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.billion.yishow.R;

import java.util.List;

import app.call.util.AppConstants;
import app.call.util.DensityUtils2;
import app.call.util.SharedPrefs;
import app.call.util.StatTracker;
import app.call.util.VideoInitializer;

/**
 * @Description: 闪屏Activity
 */

public class SplashActivity extends AppCompatActivity {
    private RelativeLayout backgroundLayout;
    private AnimatorSet splashAnimator;
    private AnimatorSet fadeAnimator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of 0 means no launch time was stored yet, so this launch is the first and takes
        // the else branch.
        long firstInstallTime = SharedPrefs.getLong(this, "upload_call_times", 0L);
        if (firstInstallTime != 0) {
            StatTracker.event("start_page_show");
            long sinceFirstLaunch = System.currentTimeMillis() - firstInstallTime;
            // 3600000 ms is one hour: a time saved at 10:00 and read again at 11:00 or later sets
            // the flag, while a launch at 10:59 leaves it unchanged.
            if (sinceFirstLaunch >= 3600000L) {
                AppConstants.initialized = true;
            }
        } else {
            SharedPrefs.saveLong(this, "upload_call_times", System.currentTimeMillis());
            StatTracker.event("start_page_firstshow");
        }
        // Defaults to true, so a fresh install sees the splash until finishFirstLaunch saves
        // false.
        if (SharedPrefs.getBoolean(this, "is_first_launcher", true)) {
            setContentView(R.layout.activity_splash);
            backgroundLayout = findViewById(R.id.rl_bg);
            LottieAnimationView splashAnimation = findViewById(R.id.lav_splash_animation);
            splashAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Permissions are asked for only after the Lottie animation ends. Request code
                    // 1009 is matched in onRequestPermissionsResult; with none missing there is
                    // nothing to ask and the first launch ends at once.
                    List<String> dangerousPermissions = VideoInitializer.dangerousPermissionsNotGranted();
                    // Below API 23 permissions are granted at install time, so the request is
                    // skipped there.
                    if (Build.VERSION.SDK_INT >= 23 && !dangerousPermissions.isEmpty()) {
                        requestPermissions(dangerousPermissions.toArray(new String[0]), 1009);
                    } else {
                        finishFirstLaunch();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // Saved only on the splash path, never on the direct path to MainActivity.
            SharedPrefs.saveLong(this, "active_status_time", System.currentTimeMillis());
        } else {
            openMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer to request 1009 ends the first launch, an interrupted dialog's empty one too.
        // Whether permissions were granted or denied does not change the outcome.
        if (requestCode == 1009) {
            finishFirstLaunch();
            finish();
        }
    }

    /**
     * 初次启动
     */
    void finishFirstLaunch() {
        // MainActivity is started before the flag is cleared; the flag matters only on the next
        // onCreate.
        openMainActivity();
        SharedPrefs.saveBoolean(this, "is_first_launcher", false);
    }

    private void openMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        // Extras of the launching intent are forwarded, so MainActivity sees whatever was passed
        // to the splash.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            i.putExtras(extras);
        }
        startActivity(i);
        // The splash is closed so that back from MainActivity does not return to it.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (splashAnimator != null) {
            splashAnimator.cancel();
            splashAnimator = null;
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        // Only non-null when the splash layout was inflated. Passes 0 to
        // DensityUtils2.setAndRecycleBackground for the root layout.
        if (backgroundLayout != null) {
            DensityUtils2.setAndRecycleBackground(backgroundLayout, 0);
        }
    }
}
