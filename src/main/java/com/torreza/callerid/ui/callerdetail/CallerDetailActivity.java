/*
 * Shows a list of videos as full-screen pages that snap one at a time, opened at a chosen index by
 * a caller that expects a result. The video list and start index arrive in a nested Bundle. An
 * optional guide mode locks paging and the back button until a local broadcast releases them.
 * GuideReceiver listens on the app's LocalBroadcastManager, switchPreviewMode lets other code
 * toggle paging, and onDestroy unregisters the shared receiver.
 */
package com.torreza.callerid.ui.callerdetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.billion.yishow.R;
import com.torreza.callerid.base.BaseCallActivity;
import com.torreza.callerid.view.CustomLinearLayoutManager;
import com.sollavex.global.table.Video;

import java.util.ArrayList;
import java.util.List;

import app.call.util.BasePresenter;
import app.call.util.CallerDetailPresenter;
import app.call.util.DensityUtils2;
import app.call.util.Logger;
import app.call.util.VideoAdapter;

public class CallerDetailActivity extends BaseCallActivity {
    private static final String TAG = CallerDetailActivity.class.getSimpleName();
    /**
     * Adapter position the list is scrolled to when it is first shown.
     */
    private int callerIndex;
    private List<Video> videoList = new ArrayList<>();
    private RecyclerView recyclerView;
    private CustomLinearLayoutManager layoutManager;
    private LocalBroadcastManager localBroadcastManager;
    private GuideReceiver guideReceiver;

    private boolean enabled = true;
    /**
     * While true, paging is disabled and back presses are swallowed; a change_guide broadcast
     * clears it.
     */
    private boolean isNeedGuide;
    private int from;

    @Override
    public BasePresenter createPresenter() {
        // Returns whatever createBasePresenter supplies, which is null in this class.
        return createBasePresenter();
    }

    /**
     * For both launchers, videoList must really be an ArrayList of Parcelable items, because it is
     * cast and stored with putParcelableArrayList; the result comes back with request code 256.
     * This overload leaves out is_need_guide, so the activity reads false.
     */
    public static void startActivityResult(Activity activity, int callerIndex, List videoList) {
        Bundle bundle = new Bundle();
        bundle.putInt("caller_index", callerIndex);
        bundle.putParcelableArrayList("video_list", (ArrayList) videoList);
        Intent intent = new Intent(activity, CallerDetailActivity.class);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, 256);
    }

    public static void startActivityResult(Activity activity, int callerIndex, boolean isNeedGuide, List videoList) {
        Bundle bundle = new Bundle();
        bundle.putInt("caller_index", callerIndex);
        bundle.putBoolean("is_need_guide", isNeedGuide);
        bundle.putParcelableArrayList("video_list", (ArrayList) videoList);
        Intent intent = new Intent(activity, CallerDetailActivity.class);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, 256);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        recyclerView = findViewById(R.id.rv_list);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // from is read from the top-level extras and defaults to 0, because neither launcher sets
        // it.
        from = intent.getIntExtra("from", 0);
        // The bundle is used without a null check, so the activity must be started with an Intent
        // that carries this nested Bundle, as startActivityResult does.
        callerIndex = bundle.getInt("caller_index");
        videoList = bundle.getParcelableArrayList("video_list");
        // The guide flag is read only on a first launch; after recreation from saved state the
        // field keeps its default false, so paging and back are allowed.
        if (savedInstanceState == null) {
            isNeedGuide = bundle.getBoolean("is_need_guide");
        }
        initRecyclerView();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Both registrations share one GuideReceiver object, so this must run before
        // registerGuideReceiver, which reuses any instance it finds.
        if (isNeedGuide) {
            registerPermissionReceiver();
        }
        registerGuideReceiver();
    }

    private void initRecyclerView() {
        TextView tipView = new TextView(this);
        tipView.setBackground(getResources().getDrawable(R.drawable.bg_toast_page_tip));
        tipView.setTextColor(getResources().getColor(R.color.toast_page_color));
        tipView.setPadding(DensityUtils2.dp2px(10), DensityUtils2.dp2px(10), DensityUtils2.dp2px(10), DensityUtils2.dp2px(10));

        layoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        VideoAdapter adapter = new VideoAdapter(this, videoList, isNeedGuide);
        recyclerView.setAdapter(adapter);
        // The adapter is attached before scrolling so the index refers to loaded items; the snap
        // helper then makes each fling settle on exactly one page.
        recyclerView.scrollToPosition(callerIndex);
        if (isNeedGuide) {
            layoutManager.setScrollEnabled(false);
        }
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent");
    }

    private void registerGuideReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("change_guide");
        // reuse the receiver so onDestroy unregisters every registration
        if (guideReceiver == null) {
            guideReceiver = new GuideReceiver();
        }
        localBroadcastManager.registerReceiver(guideReceiver, filter);
    }

    private void registerPermissionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("remove_permission_mask");
        guideReceiver = new GuideReceiver();
        localBroadcastManager.registerReceiver(guideReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (guideReceiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(guideReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // During the guide the press is consumed, so back cannot leave the activity until the
        // guide ends.
        if (isNeedGuide) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * Passing true locks paging and false unlocks it; the call does nothing if it comes before
     * initRecyclerView has created the layout manager.
     */
    public void switchPreviewMode(boolean isFlingToTop) {
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(!isFlingToTop);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_call_detail;
    }

    protected CallerDetailPresenter createBasePresenter() {
        return null;
    }

    /**
     * 接收开始用户使用引导通知
     */
    class GuideReceiver extends BroadcastReceiver {

        private GuideReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            String action = intent.getAction();
            switch (action) {
                case "change_guide": {
                    isNeedGuide = false;
                    // The sender decides whether paging resumes; if the extra is missing,
                    // scrolling is turned back on.
                    boolean isVideoScroll = intent.getBooleanExtra("change_guide_is_scroll_key", true);
                    layoutManager.setScrollEnabled(isVideoScroll);
                }
                break;
                case "remove_permission_mask":
                    break;
                default:
                    break;
            }
        }
    }
}
