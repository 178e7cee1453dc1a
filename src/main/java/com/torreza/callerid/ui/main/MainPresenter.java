/*
 * Runs the three-tab main screen of MainActivity: a pager with swiping turned off holds a video
 * shop page, a wall page and a settings page, and tapping an icon switches between them while a
 * Lottie animation plays on the chosen tab. attachView builds the views and registers a broadcast
 * receiver, and detachView unregisters it. The fragments array is filled by the pager adapter and
 * is the shared state through which tab selection, broadcasts and the public methods reach each
 * page, skipping any page not yet built. It also handles the visitor login for the wall, a
 * one-time ad click-history report, and applying a chosen video as the call flash.
 */
package com.torreza.callerid.ui.main;

import android.Manifest.permission;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.billion.yishow.R;
import com.eltaria.bean.BaseBean;
import com.torreza.callerid.BaseApplication;
import com.torreza.callerid.MainActivity;
import com.torreza.callerid.douyinshare.bean.ThirdVideo;
import com.torreza.callerid.view.NoScrollViewPager;
import com.sollavex.global.GlobalApplication;
import com.sollavex.global.table.Video;
import com.sollavex.integralwall.data.LoginResult;
import com.sollavex.integralwall.data.WallUser;

import java.util.HashMap;
import java.util.Map;

import app.call.util.AppConstants;
import app.call.util.BasePresenter;
import app.call.util.ContextUtils;
import app.call.util.StrategyCache;
import app.call.util.DeviceModelList;
import app.call.util.DensityUtils2;
import app.call.util.DownloadManager;
import com.liulishuo.filedownloader.FileDownloader;
import app.call.util.TabSwitcher;
import app.call.util.PermissionUtil;
import app.call.util.ToolbarHelper;
import app.call.util.VideoApi;
import app.call.util.VideoSettingsFragment;
import app.call.util.VideoShopFragment;
import app.call.util.NetworkUtils2;
import app.call.util.RetrofitManager;
import app.call.util.StatTracker;
import app.call.util.Logger;
import app.call.util.RxSchedulers;
import app.call.util.AppPrefs;
import app.call.util.ToastUtils;
import app.call.util.WallApi;
import app.call.util.WallDownloadHelper;
import app.call.util.WallMainFragment;
import app.call.util.TaskProgressReporter;
import app.call.util.WallSession;
import app.call.util.PrefUtils2;
import app.call.util.SharedPrefs;
import app.call.util.AnalyticsHelper;
import app.call.util.StringUtils2;
import app.call.util.TemplateUtils;
import app.call.util.FileUtils;
import app.call.util.RingtoneUtils;
import app.call.util.VideoInitializer;

/**
 * The presenter is its own click listener for the three tab icons; methods that use mainPager or
 * the views expect attachView to have run first.
 */
public class MainPresenter extends BasePresenter implements View.OnClickListener {

    private PagerAdapter pagerAdapter;

    private MainActivity activity;
    /**
     * Indexed by page position 0 to 2; an entry stays null until the adapter creates or restores
     * that page, so readers check for null or type before use.
     */
    private Fragment[] fragments = new Fragment[3];
    /**
     * Shown on the chosen tab once its animation ends; the index matches the page position.
     */
    private int[] selectedIcons = new int[] {
            R.drawable.ic_home_selected,
            R.drawable.ic_integralwall_selected,
            R.drawable.ic_personal_selected
    };
    /**
     * Put back on every tab other than the chosen one each time the page changes.
     */
    private int[] normalIcons = new int[] {
            R.drawable.ic_home,
            R.drawable.ic_integralwall,
            R.drawable.ic_personal
    };
    /**
     * Set once in the constructor and read only when the adapter builds a page, where it goes into
     * that page's arguments or factory.
     */
    private boolean needGuide;
    /**
     * The video last chosen through setCaller or the apply broadcast; openCallFlash may run while
     * it is null, and then only the shop refresh and the counter update happen.
     */
    private Video selectedVideo;
    private NoScrollViewPager mainPager;
    private ImageView[] tabImageViews;
    protected ToolbarHelper immersionBar;
    //start video detail when init videoshopfragment
    private String pendingVideoId;
    /**
     * Null while no receiver is registered; registerBroadcastReceiver checks it to avoid a second
     * registration, and detachView clears it after unregistering.
     */
    private MainBroadCastReceiver broadcastReceiver;

    /**
     * Only stores references; no view is looked up until attachView.
     */
    public MainPresenter(MainActivity activity, ToolbarHelper immersionBar, boolean needGuide) {
        this.activity = activity;
        this.immersionBar = immersionBar;
        this.needGuide = needGuide;
    }

    /**
     * Uses findViewById, so the activity's layout must already be set; wires the tabs, pager and
     * adapter, then does one-off start-up setup.
     */
    private void initViews() {
        LottieAnimationView lavShop = activity.findViewById(R.id.lav_shop);
        LottieAnimationView lavContact = activity.findViewById(R.id.lav_contact);
        LottieAnimationView lavPreview = activity.findViewById(R.id.lav_preview);
        ImageView iconShop = activity.findViewById(R.id.iv_shop);
        ImageView iconContact = activity.findViewById(R.id.iv_contact);
        ImageView iconPreview = activity.findViewById(R.id.iv_preview);
        String[] names = new String[] {
                "home_on.json",
                "jifen_on.json",
                "mine_on.json"
        };
        LottieAnimationView[] lottieAnimationViews = new LottieAnimationView[] {
                lavShop,
                lavContact,
                lavPreview
        };
        // The arrays are parallel: index i pairs animation file, animation view, icon and page i.
        for (int i = 0; i < 3; i++) {
            lottieAnimationViews[i].setAnimation(names[i]);
        }
        tabImageViews = new ImageView[] {
                iconShop,
                iconContact,
                iconPreview
        };

        // Icons missing from the current layout get no click listener.
        for (ImageView tabIcon : tabImageViews) {
            if (tabIcon != null) {
                tabIcon.setOnClickListener(this);
            }
        }
        mainPager = activity.findViewById(R.id.pager_main);
        // With swiping off, pages change only through setCurrentItem calls from clicks, broadcasts
        // and the public methods.
        mainPager.setNoScroll(true);
        // A limit of 3 keeps up to three pages on each side of the current one, more than the two
        // other pages, so once built no page is torn down by paging.
        mainPager.setOffscreenPageLimit(3);
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // selectTab also runs the side effects for the new position, such as analytics and
                // page refreshes.
                selectTab(mainPager, position);
                // The chosen tab plays its animation over its icon; every other tab has its
                // animation cancelled and shows its plain icon.
                for (int i = 0; i < 3; i++) {
                    if (i == position) {
                        final LottieAnimationView lottieAnimationView = lottieAnimationViews[position];
                        lottieAnimationViews[position].setVisibility(View.VISIBLE);
                        // While the animation plays the still icon is hidden; at the end the
                        // selected icon returns and the animation view is hidden.
                        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                tabImageViews[position].setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                tabImageViews[position].setVisibility(View.VISIBLE);
                                tabImageViews[position].setImageResource(selectedIcons[position]);
                                lottieAnimationView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        lottieAnimationView.playAnimation();
                    } else {
                        lottieAnimationViews[i].cancelAnimation();
                        lottieAnimationViews[i].setVisibility(View.GONE);
                        tabImageViews[i].setVisibility(View.VISIBLE);
                        tabImageViews[i].setImageResource(normalIcons[i]);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter uses the activity's support fragment manager, so restored fragments come
        // back through instantiateItem.
        pagerAdapter = new MainPagerAdapter(activity.getSupportFragmentManager());
        mainPager.setAdapter(pagerAdapter);
        // Runs page 0's selection side effects at start-up.
        selectTab(mainPager, 0);
        // Sets up the download library before any page can start a download.
        FileDownloader.setup(activity);

        // The dark status-bar font is applied only on device models not found in
        // DeviceModelList.MODEL_LIST.
        if (!DeviceModelList.MODEL_LIST.contains(DensityUtils2.getSystemModel())){
            immersionBar.statusBarDarkFont(true, 0.2f).init();
        }
        // Copies two stored strategy values into StrategyCache; each is empty when never stored.
        StrategyCache.cachedUrl = AppPrefs.get().getString(AppConstants.STRATEGY_95_KEY, "");
        StrategyCache.pendingUrl = AppPrefs.get().getString(AppConstants.STRATEGY_96_KEY, "");
        // The first-run time is written only while the stored value is 0, so later launches keep
        // the first time.
        if (AppPrefs.get().getLong("call_ad_show_time", 0L) == 0L) {
            PrefUtils2.setCommonSP(activity, "call_ad_show_time", System.currentTimeMillis());
        }
        // WallDownloadHelper is set up only when both storage-write and phone-state permissions
        // are already granted.
        if (PermissionUtil.hasSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE) &&
                PermissionUtil.hasSelfPermission(activity, permission.READ_PHONE_STATE)) {
            WallDownloadHelper.getInstance().init(activity);
        }
    }

    @Override
    public void attachView(Object view) {
        super.attachView(view);
        initViews();
        registerBroadcastReceiver();
    }

    @Override
    public void detachView() {
        // Clearing the field lets a later attachView register a fresh receiver.
        super.detachView();
        if (broadcastReceiver != null) {
            activity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new MainBroadCastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_apply_caller");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("action_notification_goto_videodetail");
            // Only this app sends the two custom actions; the system's connectivity broadcast
            // still arrives.
            ContextUtils.registerPrivateReceiver(activity, broadcastReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        // Only tabs 1 and 2 log a switch event; the page listener then updates icons and runs
        // selectTab for the new page.
        switch (v.getId()) {
            case R.id.iv_shop:
                mainPager.setCurrentItem(0);
                break;
            case R.id.iv_contact:
                mainPager.setCurrentItem(1);
                StatTracker.event("video_switch_shop");
                break;
            case R.id.iv_preview:
                mainPager.setCurrentItem(2);
                StatTracker.event("video_switch_settings");
                break;
        }
    }

    /**
     * Only records the video; nothing is applied until openCallFlash.
     */
    public void setCaller(Video video) {
        this.selectedVideo = video;
    }

    /**
     * Moves to the settings page, then hands the video over only if that page exists as a
     * VideoSettingsFragment; otherwise the video is dropped.
     */
    public void downloadShareVideo(ThirdVideo video) {
        mainPager.setCurrentItem(2);
        Fragment fragment = fragments[2];
        if (fragment instanceof VideoSettingsFragment) {
            ((VideoSettingsFragment) fragment).download(video);
        }
    }

    /**
     * Returns at once when a wall user is stored; otherwise logs in as a visitor with a device id
     * and stores the returned user.
     */
    public void needVisitor() {
        WallUser user = WallSession.getWallUser();
        if (user != null) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        String uuid = WallSession.getUUID();
        // The id is picked once and saved: the Android ID first, a generated UUID when that is
        // empty; later calls reuse the saved value, so sid stays the same.
        if (TextUtils.isEmpty(uuid)) {
            uuid = DensityUtils2.getAndroidId(GlobalApplication.get());
            if (TextUtils.isEmpty(uuid)) {
                uuid = DensityUtils2.getUUID();
            }
            WallSession.saveUUID(uuid);
        }
        param.put("sid", uuid);
        // aid is sent only when the Android ID is non-empty, and it equals sid when sid was taken
        // from it.
        if (!TextUtils.isEmpty(DensityUtils2.getAndroidId(GlobalApplication.get()))) {
            param.put("aid", DensityUtils2.getAndroidId(GlobalApplication.get()));
        }
        param.put("appkey", "YOUR_APP_KEY");
        param.put("timezone", "GMT+08:00");
        param.put("country", "CN");

        // The request goes through RxSchedulers.threadTransformer; the result goes to
        // handleVisitorLogin and any error to handleLoginError, with no retry.
        RetrofitManager.getInstance()
                .createForWall(WallApi.class)
                .visitorLogin(param)
                .compose(RxSchedulers.threadTransformer())
                .subscribe(this::handleVisitorLogin, this::handleLoginError);
    }

    private void handleVisitorLogin(LoginResult result) throws Exception {
        Logger.d("MainPresenter", "result:" + result);
        // A null result, a result that is not ok, or an empty token all count as failure: a toast
        // is shown and nothing is stored.
        if (result == null || !result.isResultOk() || TextUtils.isEmpty(result.getData().getToken())) {
            ToastUtils.showShort(activity, R.string.login_fail);
            return;
        }
        WallSession.saveWallUser(result.getData());
    }

    private void handleLoginError(Throwable throwable) throws Exception {
        Logger.e("MainPresenter", throwable);
        ToastUtils.showShort(activity, R.string.login_fail);
    }

    /**
     * 头条广告激活回调
     * 回调激活广告点击数据
     */
    public void touTiaoCallBack() {
        // The flag saved by handleTouTiaoCallBack after one ok reply makes every later call return
        // here.
        if (AppPrefs.get().isReportTouTiaoCallBack()) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        String imei = DensityUtils2.getIMEI();
        String androidid = DensityUtils2.getAndroidId(activity);
        // With neither IMEI nor Android ID there is nothing to send, so no request is made and the
        // flag stays unset, allowing another try on a later call.
        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(androidid)) {
            return;
        }
        if (!TextUtils.isEmpty(imei)) {
            param.put("IMEI", imei);
        }
        if (!TextUtils.isEmpty(androidid)) {
            param.put("ANDROIDID", androidid);
        }
        RetrofitManager.getInstance()
                .createForVideo(VideoApi.class)
                .checkClickHistory(param)
                .compose(RxSchedulers.threadTransformer())
                .subscribe(MainPresenter::handleTouTiaoCallBack, MainPresenter::handleTouTiaoError);
    }

    /**
     * Only an ok result sets the flag; failures here and errors in handleTouTiaoError leave it
     * unset.
     */
    private static void handleTouTiaoCallBack(BaseBean result) throws Exception {
        if (result == null || !result.isResultOk()) {
            Logger.d("MainPresenter", "头条广告回调失败");
            return;
        }
        Logger.d("MainPresenter", "头条广告回调成功:" + result.msg);
        AppPrefs.get().putReportTouTiaoCallBack(true);
    }

    private static void handleTouTiaoError(Throwable throwable) throws Exception {
        Logger.e("MainPresenter", throwable);
    }

    /**
     * Does nothing until the wall page has been created.
     */
    public void updateUser(WallUser user) {
        if (fragments[1] != null && fragments[1] instanceof WallMainFragment) {
            ((WallMainFragment) fragments[1]).updateUser(user);
        }
    }

    /**
     * The switch happens only once page 1 exists as a WallMainFragment.
     */
    public void toWallFragment() {
        if (fragments[1] != null && fragments[1] instanceof WallMainFragment) {
            mainPager.setCurrentItem(1);
        }
    }

    /**
     * handle kuaishou result
     */
    public void kuaishouReward(String id) {
        // An id with no matching task shows a failure toast and stops; a known task only notifies
        // the wall page, and nothing happens if that page isn't built.
        TaskProgressReporter reporter = new TaskProgressReporter();
        if (reporter.findTask(id) == null) {
            ToastUtils.showShort(activity, R.string.get_reward_failed);
            return;
        }
        if (fragments[1] != null && fragments[1] instanceof WallMainFragment) {
            ((WallMainFragment) fragments[1]).notifyKuaishouReward();
        }
    }

    /**
     * Sends change_second_guide locally, then jumps to page 0 without smooth scrolling; both child
     * pages return home through this method.
     */
    private void goToHomeTab() {
        Intent intent = new Intent("change_second_guide");
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(intent);
        mainPager.setCurrentItem(0, false);
    }

    /**
     * Moves the pager and runs per-tab side effects: an analytics event for pages 0 and 2, a
     * withdrawal check on the wall page, and an appearance refresh on the settings page; pages not
     * yet created are skipped.
     */
    private void selectTab(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        if (position == 0) {
            AnalyticsHelper.getInstance(activity).sendFirebaseAnalytics(activity, "s0_transfer_videostore");
        } else if (position == 1) {
            //推广墙逻辑
            if (fragments[1] != null) {
                ((WallMainFragment) fragments[1]).checkWithdrawals();
            }
        } else if (position == 2) {
            //切换个人中心
            AnalyticsHelper.getInstance(activity).sendFirebaseAnalytics(activity, "s0_transfer_settings");
            if (fragments[2] != null) {
                ((VideoSettingsFragment) fragments[2]).setAppearance();
            }
        }
    }

    public void openCallFlash() {
        //set current selected caller
        if (selectedVideo != null) {
            // The path comes from DownloadManager, and then the whole video is saved as JSON under
            // path_callflash_selected for later reads.
            selectedVideo.setVideoPath(DownloadManager.getInstance().getVideoPath(selectedVideo));
            SharedPrefs.saveString(BaseApplication.getAppContext(), "path_callflash_selected", JSON.toJSONString(selectedVideo));
            // Video + music: the sound taken out beside the video becomes the ringtone.
            if (selectedVideo.isAudio()) {
                // When getLocal() is 1 the default local path is used as the audio; otherwise the
                // audio name comes from the video path. An empty result leaves the ringtone as it
                // was.
                String audio = selectedVideo.getLocal() == 1 ? VideoInitializer.getDefaultVideoLocalPath()
                        : FileUtils.getAudioNameFromVideoName(selectedVideo.getVideoPath());
                if (!TextUtils.isEmpty(audio)) {
                    RingtoneUtils.setRing(audio);
                }
            }
            if (TemplateUtils.isTemplate(activity)) {
                AnalyticsHelper.getInstance(activity).sendFirebaseAnalytics(activity, "store_mould_apply",
                        TemplateUtils.getUploadTemplateId(activity));
            }
        }
        // The shop page is refreshed even when selectedVideo is null.
        if (fragments[0] != null) {
            ((VideoShopFragment) fragments[0]).refreshSelectCaller(selectedVideo);
        }
        // A stored 4 becomes 5; with nothing stored the count starts at 0 and becomes 1.
        int openCallerCount = AppPrefs.get().getInt("count_open_caller", 0);
        openCallerCount ++;
        //打开闪光灯统计打点
        PrefUtils2.setCommonSP(activity, "count_open_caller", openCallerCount);
    }

    public void setPagerItem(int position) {
        // Ignored before attachView, while mainPager is still null.
        if (mainPager != null) {
            mainPager.setCurrentItem(position);
        }
    }

    /**
     * FragmentStatePagerAdapter calls getItem only for a page with no saved fragment;
     * instantiateItem records whichever fragment is actually used.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    fragments[0] = new VideoShopFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_need_guide", needGuide);
                    // pendingVideoId is passed only when set and is not cleared here, so a rebuilt
                    // page 0 would receive the same id again.
                    if (!StringUtils2.isEmpty(pendingVideoId)) {
                        bundle.putString("id", pendingVideoId);
                    }
                    fragments[0].setArguments(bundle);
                    return fragments[0];
                case 1:
                    // The wall page's tab listener leads back to goToHomeTab through onChangeTab.
                    fragments[1] = WallMainFragment.newInstance(needGuide);
                    ((WallMainFragment) fragments[1]).setChangeTabListener(this::onChangeTab);
                    return fragments[1];
                case 2:
                    fragments[2] = new VideoSettingsFragment();
                    Bundle settingsBundle = new Bundle();
                    settingsBundle.putBoolean("is_need_guide", needGuide);
                    // The settings page gets the same guide flag and a TabSwitcher that returns to
                    // the home tab.
                    fragments[2].setArguments(settingsBundle);
                    ((VideoSettingsFragment) fragments[2])
                            .setChangeTabListener(new TabSwitcher() {
                                @Override
                                public void changeTab() {
                                    goToHomeTab();
                                }
                            });
                    return fragments[2];
            }
            // Positions outside 0 to 2 give null; getCount keeps requests inside that range.
            return null;
        }

        /**
         * A fragment restored after the activity was recreated comes back without getItem; it is
         * kept here all the same.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The position indexes the array directly, so it must stay below 3, matching getCount.
            fragments[position] = fragment;
            return fragment;
        }

        private void onChangeTab() {
            goToHomeTab();
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    public class MainBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "action_apply_caller":
                    // Replaces the chosen video and applies it at once; a broadcast with no video
                    // extra changes nothing.
                    Video video = intent.getParcelableExtra("video");
                    if (video != null) {
                        selectedVideo = video;
                        openCallFlash();
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // The shop refreshes only when the network is now connected and the page
                    // exists; losing the connection does nothing here.
                    if (NetworkUtils2.isConnected() && fragments[0] != null) {
                        ((VideoShopFragment) fragments[0]).networkChangeNeededRefresh();
                    }
                    break;
                case "action_notification_goto_videodetail"
                        :
                    selectTab(mainPager, 0);
                    String id = intent.getStringExtra("id");
                    if (!StringUtils2.isEmpty(id)) {
                        if (fragments[0] != null) {
                            ((VideoShopFragment) fragments[0]).gotoVideoDetail(id);
                        } else {
                            pendingVideoId = id;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
