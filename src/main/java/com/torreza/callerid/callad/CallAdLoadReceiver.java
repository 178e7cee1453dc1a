/*
 * A single shared broadcast receiver that, after a call, records the call and decides whether a
 * post-call ad may load. It starts CallAdActivity once a task report succeeds.
 * recordCallsAndLoadAd appends the latest call to a JSON list in preferences, checks the call
 * monitor switch and the calls since call_ad_show_time, and calls toCallAd unless the earliest of
 * them is missed. toCallAd loads a native ad, caches it under "Native" and reports the signin task
 * when a daily signin is due, else the answerCall task. The report result updates the signin
 * count, or falls back from signin to answerCall, before launching the activity.
 */
package com.torreza.callerid.callad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CallLog;
import android.text.TextUtils;

import com.eltaria.bean.CallAdBean;
import com.sollavex.global.GlobalApplication;
import com.sollavex.global.table.Task;
import com.sollavex.integralwall.data.TrackingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import app.call.util.AdCache;
import app.call.util.AdView;
import app.call.util.AppPrefs;
import app.call.util.CallUtils;
import app.call.util.ContextUtils;
import app.call.util.DateUtils;
import app.call.util.JsonUtils;
import app.call.util.Logger;
import app.call.util.LogUtils;
import app.call.util.AdLoadUtil;
import app.call.util.PrefUtils2;
import app.call.util.StatParameter;
import app.call.util.StatTracker;
import app.call.util.TaskProgressListener;
import app.call.util.TaskProgressReporter;

/**
 * Description: 加载广告和显示广告的广播.
 */
public class CallAdLoadReceiver extends BroadcastReceiver {
    private static final String TAG = "CallAdLoadReceiver";
    private static CallAdLoadReceiver instance;
    /**
     * Set before each ad request and read by the report callback; turned false after a failed
     * signin so the retry reports answerCall.
     */
    boolean signinInProgress;
    TaskProgressReporter progressReporter;
    /**
     * Filled by needsDailySignin from the stored "count;time" string, and read to raise the count
     * after a signin.
     */
    String[] signinCountAndTime;

    /**
     * Lazily creates the one shared instance, with a second null check inside the lock.
     */
    public static CallAdLoadReceiver getInstance() {
        if (null == instance) {
            synchronized (CallAdLoadReceiver.class) {
                if (null == instance) {
                    instance = new CallAdLoadReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * 动态注册广播接收器
     */
    public synchronized void registerReceiver(Context context) {
        if (null == context) {
            return;
        }
        // The shared instance is registered, not necessarily the object this method was called on.
        instance = getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.billion.yishow.action.call.load_ad_");
        // Only broadcasts from this app reach it, before API 33 too.
        ContextUtils.registerPrivateReceiver(context.getApplicationContext(), instance, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras read as 0, which skips both branches.
        int isLoadAd = intent.getIntExtra("isLoadAd", 0);
        int isShowAd = intent.getIntExtra("isShowAd", 0);
        // With isLoadAd 1 and the switch off, nothing is recorded. With isLoadAd 0, isShowAd 1 and
        // the switch off, the call is still recorded below but no ad loads.
        if (isLoadAd == 1) {
            //挂断电话后，判断是否可以请求广告
            if (isCallMonitorOff(context)) {
                return;
            }
        }
        if (isShowAd == 1) {
            recordCallsAndLoadAd(context);
        }
    }

    private void recordCallsAndLoadAd(Context context) {
        //记录本地所有通话
        String recordedCallsJson = AppPrefs.get().getString("has_record_call_list", "");
        List<CallAdBean> allCallList = JsonUtils.jsonToArray(recordedCallsJson, CallAdBean.class);
        // Covers an empty or unparsable stored string, as the list is rebuilt from nothing.
        if (null == allCallList) {
            allCallList = new ArrayList<>();
        }
        CallAdBean lastCall = CallUtils.getLastCallDetails(context);
        if (null != lastCall) {
            LogUtils.i("刚刚的电话信息为:" + lastCall.toString());
            allCallList.add(lastCall);
        }
        // The whole list is written back, growing by one entry per recorded call.
        PrefUtils2.setCommonSP(context, "has_record_call_list", JsonUtils.toJSON(allCallList));
        //记录完上一次的通话就进行判断是否加载广告
        boolean callMonitorOn = AppPrefs.get().getBoolean("open_call_information_monitor", true);
        if (!callMonitorOn) {
            Logger.d(TAG, "未开启[已接电话监听开关]");
            return;
        }
        long lastAdShowTime = AppPrefs.get().getLong("call_ad_show_time", 0L);
        List<CallAdBean> callsSinceLastShow = new ArrayList<CallAdBean>();
        //添加刚刚的通话
        CallAdBean answeredCall = CallUtils.getCall(context, lastAdShowTime);
        if (null != answeredCall) {
            callsSinceLastShow.add(answeredCall);
        }
        List<CallAdBean> recentCalls = CallUtils.getOrderCallDetails(context, lastAdShowTime);
        int missCount = 0;
        if (null != recentCalls && !recentCalls.isEmpty()) {
            // The list holds answered calls too: only the missed ones are counted.
            for (CallAdBean call : recentCalls) {
                if (call.getType() == CallLog.Calls.MISSED_TYPE) {
                    missCount++;
                }
            }
            // Ascending by date, so index 0 is the earliest call since the last display; if that
            // is missed, no ad loads.
            Collections.sort(recentCalls, (o1, o2) -> compareByDate(o1, o2));
            if (recentCalls.get(0).getType() == CallLog.Calls.MISSED_TYPE) {
                Logger.w(TAG, "未接来电不加载任何东西");
                return;
            }
            callsSinceLastShow.addAll(recentCalls);
        }
        // No call at all since the last display means there is nothing to show.
        if (callsSinceLastShow.isEmpty()) {
            return;
        }

        toCallAd(missCount);
    }

    private static int compareByDate(CallAdBean o1, CallAdBean o2) {
        return null == o1 || null == o2 ? 0 : o1.getDate() == o2.getDate() ? 0 : Long.compare(o1.getDate(), o2.getDate());
    }

    public void toCallAd(int missCount) {
        // Decided once per ad request, before the load starts.
        signinInProgress = needsDailySignin();
        TaskProgressListener listener =
                (result, dialogData) -> onAdReportResult(missCount, result, dialogData);
        AdLoadUtil.loadNativeExpressAd(new AdLoadUtil.AdLoadListener() {
            /**
             * 请求广告回调
             */
            @Override
            public void onAdLoaded(@Nullable AdView view) {
                // Without a view, only the fill stat is logged: no task is reported and no
                // activity starts.
                if (view == null) {
                    StatTracker.event("ads_call_fill",
                            new StatParameter("ads_call_fill", "ads_call_fill"));
                } else {
                    StatTracker.event("ads_call_fill",
                            new StatParameter("ads_call_fill", "success"));
                    AdCache.getInstance().addAdCacheView("Native", view);
                    // A reporter per request, so that its listener carries this call's missCount.
                    progressReporter = new TaskProgressReporter(listener);
                    reportSigninTask();
                }
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                StatTracker.event("ads_call_click");
            }
        });
        StatTracker.event("ads_call_request");
    }


    /**
     * 任务上报结果回调
     */
    private void onAdReportResult(int missCount, TrackingResult result, Task dialogData) {
        // Code 30201 is treated like an ok result for counting a signin.
        if (null != result && signinInProgress && (result.code == 30201
                || result.isResultOk())) {
            // Raises the stored count by one with the current time: "3;<time>" becomes "4;<now>".
            // Without a two-part value it starts at "1;<now>".
            String signinTimesAndLastSignedTime = signinCountAndTime != null && signinCountAndTime.length == 2
                    ? Integer.valueOf(signinCountAndTime[0]) + 1 + ";" + System.currentTimeMillis()
                    : "1;" + System.currentTimeMillis();
            AppPrefs.get().putSigninTimesCountAndLastSignedTime(signinTimesAndLastSignedTime);
        }
        // A failed signin report is retried once as answerCall through the same reporter and
        // listener.
        if (signinInProgress && null != result && !result.isResultOk()) {
            signinInProgress = false;
            reportSigninTask();
        } else {
            // The activity starts only for an ok result carrying data. NEW_TASK is set because the
            // start comes from the application context, not an activity.
            if (null != result && result.isResultOk() && null != result.data) {
                Intent intent = new Intent(GlobalApplication.get(), CallAdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("miss_count", missCount);
                intent.putExtra("dialog_task", dialogData);
                intent.putExtra("report_result", result);
                GlobalApplication.get().startActivity(intent);
            }
        }
    }

    /**
     * 是否需要今日签到：签到次数未满7次且今天尚未签到
     */
    private boolean needsDailySignin() {
        String signinTimesCountAndLastSignedTime = AppPrefs.get().getSigninTimesCountAndLastSignedTime();
        // No stored value means no signin yet, so one is due.
        if (TextUtils.isEmpty(signinTimesCountAndLastSignedTime)) {
            return true;
        } else {
            Logger.d(TAG, "signinTimesAndLastSignedTime:" + signinTimesCountAndLastSignedTime);
            signinCountAndTime = signinTimesCountAndLastSignedTime.split(";");
            try {
                long lastSignTime = Long.valueOf(signinCountAndTime[1]);
                boolean notOver7Times = (Integer.valueOf(signinCountAndTime[0]) < 7);
                boolean lastTimeSignIsToday = (DateUtils.isToday(lastSignTime));
                // "6;<yesterday>" is due: fewer than 7 and not today. "7;..." is not due, nor is a
                // time in the future.
                if (notOver7Times && System.currentTimeMillis() > lastSignTime && !lastTimeSignIsToday) {
                    Logger.d(TAG, "today not sign");
                    return true;
                } else {
                    Logger.d(TAG, "notOver7Times:" + notOver7Times + "-----lastTimeSignIsToday:" + lastTimeSignIsToday);
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        return false;
    }


    /**
     * Reports the task findSigninTask names; a task the wall has not listed yet is not reported.
     */
    private void reportSigninTask() {
        // The answerCall task is looked up instead once signinInProgress is false.
        Task task = findSigninTask();
        if (null == task) {
            Logger.w(TAG, "task not found, nothing reported");
            return;
        }
        progressReporter.reportProgress(task);
    }

    /**
     * 签到中查找"signin"任务，否则查找"answerCall"任务
     */
    private Task findSigninTask() {
        // A reporter with no listener is built only to look tasks up; reports go through
        // progressReporter.
        TaskProgressReporter taskProgressReporter = new TaskProgressReporter(null);
        return signinInProgress ? taskProgressReporter.findTask("signin") : taskProgressReporter.findTask("answerCall");
    }

    /**
     * "已接电话监听"开关是否关闭
     */
    private boolean isCallMonitorOff(Context context) {
        // The switch counts as on until it has been saved as false.
        return !AppPrefs.get().getBoolean("open_call_information_monitor", true);
    }
}
