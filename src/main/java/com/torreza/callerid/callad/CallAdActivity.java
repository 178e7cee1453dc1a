/*
 * Shows, over the lock screen, the calls logged since the last display and, for an answered call,
 * a reward dialog built around a cached native ad view. CallAdLoadReceiver starts it with a
 * missed-call count, a Task and a TrackingResult as extras. handleIntent runs for the first and
 * for any later intent: it reloads the calls after call_ad_show_time, sizes the list and picks
 * between the reward dialog and missed-call stat events. onDestroy drops the cached "Native" view
 * and writes the current time under call_ad_show_time.
 */
package com.torreza.callerid.callad;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billion.yishow.R;
import com.eltaria.bean.CallAdBean;
import com.sollavex.global.basic.BasicActivity;
import com.sollavex.global.table.Task;
import com.sollavex.integralwall.data.TrackingResult;
import com.sollavex.integralwall.ui.VideoRewardActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.call.util.AdCache;
import app.call.util.AppPrefs;
import app.call.util.CallAdAdapter;
import app.call.util.CallUtils;
import app.call.util.DensityUtils2;
import app.call.util.Logger;
import app.call.util.MoneyDialogUtil;
import app.call.util.PrefUtils2;
import app.call.util.StatParameter;
import app.call.util.StatTracker;

public class CallAdActivity extends BasicActivity implements View.OnClickListener {
    private static final String TAG = "CallAdActivity";
    private CallAdAdapter callAdapter;
    private FrameLayout adContainer;
    /**
     * Calls from the log after call_ad_show_time, sorted oldest first by handleIntent.
     */
    List<CallAdBean> callDetails;
    private RecyclerView callList;

    private TextView missedCallText;
    private View missCallLayout;
    /**
     * Starts as the empty list given to the adapter; handleIntent later points it at callDetails
     * and pushes rows through refreshData.
     */
    private List<CallAdBean> displayedCalls = new ArrayList<>();
    /**
     * Taken from each intent; showRewardDialog closes the screen when it is null.
     */
    private TrackingResult trackingResult;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        // Lets the screen appear over the keyguard and wake the display, as it opens right after a
        // call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_called);
        missedCallText = findViewById(R.id.tv_missed);
        callList = findViewById(R.id.lv_call);
        missCallLayout = findViewById(R.id.ll_misscall);
        adContainer = findViewById(R.id.ll_ad);
        findViewById(R.id.iv_close).setOnClickListener(this);
        LinearLayoutManager callLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        callList.setLayoutManager(callLayoutManager);
        callList.setHasFixedSize(true);
        // The adapter gets the initial empty list here; real rows arrive later through
        // refreshData.
        callAdapter = new CallAdAdapter(this, displayedCalls, callLayoutManager);
        callList.setAdapter(callAdapter);
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent");
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (null != intent) {
            // Start of the window of calls to list; 0 when no display time has been stored yet.
            long lastTime = AppPrefs.get().getLong("call_ad_show_time", 0L);
            callDetails = CallUtils.getOrderCallDetails(this, lastTime);
            if (null != callDetails && !callDetails.isEmpty()) {
                // Sorted by date ascending, so index 0 is the earliest call in the window.
                Collections.sort(callDetails, (o1, o2) -> compareByDate(o1, o2));
            }
            int missCount = intent.getIntExtra("miss_count", 0);
            Task task = intent.getParcelableExtra("dialog_task");
            trackingResult = intent.getParcelableExtra("report_result");
            // Empties the list object the field held before it is pointed at the new call list.
            displayedCalls.clear();
            displayedCalls = callDetails;
            // With no calls to show, the screen closes before any view is touched.
            if (displayedCalls.isEmpty()) {
                finish();
                return;
            } else if (displayedCalls.size() >= 5) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils2.dp2px(this, 285.59998f));
                callList.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                callList.setLayoutParams(lp);
            }
            // Only a positive count from the receiver fills and shows the list. With a count of 0,
            // the whole missed-call block stays hidden even when calls exist.
            if (missCount > 0) {
                String tips = getString(R.string.missed_calls_tips);
                // The string resource takes the count as its format argument, e.g. 2 for two
                // missed calls.
                tips = String.format(tips, missCount);
                missedCallText.setText(tips);
                missedCallText.setVisibility(View.VISIBLE);
                callAdapter.refreshData(displayedCalls);
                callList.setVisibility(View.VISIBLE);
                missCallLayout.setVisibility(View.VISIBLE);
            } else {
                missedCallText.setVisibility(View.GONE);
                callList.setVisibility(View.GONE);
                missCallLayout.setVisibility(View.GONE);
            }
            adContainer.removeAllViews();
            // The earliest call decides the branch: incoming means answered and leads to the
            // reward dialog. Any other type only logs stats, and the screen stays open until the
            // close button is pressed.
            if (displayedCalls.get(0).getType() == CallLog.Calls.INCOMING_TYPE) {
                StatTracker.event("recordcall_number");
                showRewardDialog(task);
            } else {
                StatTracker.event("misscall_number");
                StatTracker.event("misscall_dialog_show");
            }
        }
    }

    /**
     * Treats a null entry as equal to anything; otherwise orders by date, earliest first.
     */
    private static int compareByDate(CallAdBean o1, CallAdBean o2) {
        return null == o1 || null == o2 ? 0 : o1.getDate() == o2.getDate() ? 0 : Long.compare(o1.getDate(), o2.getDate());
    }

    /**
     * 显示奖励弹窗，条件不满足时关闭页面
     */
    private void showRewardDialog(Task task) {
        // All three of task, report result and cached native view are needed; if any is missing,
        // the screen closes without a dialog and logs all three.
        if (task == null || trackingResult == null || null == AdCache.getInstance().getAdCacheView("Native")) {
            Logger.d(TAG, "task:" + task + "\n" + "trackingResult:" + trackingResult + "\n" + "view:" +
                    AdCache.getInstance().getAdCacheView("Native"));
            finish();
        } else {
            // Number and time shown in the dialog come from the earliest call of the sorted list.
            MoneyDialogUtil.DialogData dialogData = new MoneyDialogUtil.DialogData(task, callDetails.get(0).getNumber(), callDetails.get(0).getTime());
            // A failed report or the dialog's close button ends the activity. A successful report
            // logs the award amount, and the double-reward action opens VideoRewardActivity for
            // the task.
            MoneyDialogUtil.showRewardDialog(this, dialogData, trackingResult, new MoneyDialogUtil.RewardListener() {
                @Override
                public void onReportFailed(@Nullable Task task, @Nullable TrackingResult result) {
                    finish();
                }

                @Override
                public void onReportSuccess(@Nullable Task task, @Nullable TrackingResult result) {
                    super.onReportSuccess(task, result);
                    if (null != result && null != result.data) {
                        StatTracker.event("shop_coindialog_incallcoin", new StatParameter("shop_coindialog_incallcoin", result.data.awardAmount));
                    }
                }

                @Override
                public void getDoubleClick(@Nullable Task task) {
                    super.getDoubleClick(task);
                    if (null == task) {
                        Logger.e(TAG, "task is null");
                        return;
                    }
                    VideoRewardActivity.toDoubleRewardActivity(CallAdActivity.this, task);
                }

                @Override
                public void onDialogShow() {
                    StatTracker.event("recordcall_dialog_show");
                    StatTracker.event("ads_call_show");
                    super.onDialogShow();
                }

                @Override
                public void onClickClose() {
                    super.onClickClose();
                    finish();
                }
            }, AdCache.getInstance().getAdCacheView("Native").getView());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != adContainer) {
            adContainer.removeAllViews();
        }
        // Removing the cached view means the next display needs a fresh ad from the receiver.
        AdCache.getInstance().removeAdCacheView("Native");
        displayedCalls.clear();
        // The time of closing becomes the start of the call window for the next display.
        PrefUtils2.setCommonSP(this, "call_ad_show_time", System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered, so any click here closes the screen.
        finish();
    }

    /**
     * Left empty so back does nothing; only the close button or dialog callbacks end the screen.
     */
    @Override
    public void onBackPressed() {
    }
}
