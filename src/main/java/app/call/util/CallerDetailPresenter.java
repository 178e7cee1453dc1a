/*
 * Drives a video detail page: it binds one Video, makes sure its file is in the local cache by
 * downloading it if needed, and hands the video to a player view for preview. It also lets the
 * user browse call-screen templates in a pager and applies the video through a chain of permission
 * checks, guide overlays, reward dialogs and ad dialogs. The call order matters. attachView sets
 * rootView, activity, playerView and appearances. initViewId looks up the views and creates the
 * progress and error dialogs. bindData then uses both and starts preparation. Window attach,
 * detach and visibility callbacks pause and resume the preview, the download and the permission
 * receiver. Download events reach the page only while their task id matches the id stored on the
 * video.
 */
package app.call.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.billion.yishow.R;
import com.eltaria.bean.BaseBean;
import com.eltaria.internal.apperance.VideoBaseFactory;
import com.eltaria.internal.view.VideoPlayerView;
import com.torreza.callerid.view.GuideProgressBar;
import com.torreza.callerid.view.NoScrollViewPager;
import com.torreza.callerid.view.SelectTemplateView;
import com.torreza.callerid.view.VideoItemView;
import com.sollavex.global.GlobalApplication;
import com.sollavex.global.dialog.ProgressLoadingDialog;
import com.sollavex.global.table.Task;
import com.sollavex.global.table.Video;
import com.sollavex.integralwall.data.TrackingResult;
import com.sollavex.integralwall.dialog.GuideDialog;
import com.sollavex.integralwall.ui.VideoRewardActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 视频详情Presenter
 *
 */
public class CallerDetailPresenter extends VideoItemPresenter implements View.OnClickListener, CallActionHandler {

    /**
     * Set from the item view's context in attachView. Many methods check it for null, or call
     * ActivityUtils.isAvailable, before showing dialogs.
     */
    @Nullable
    private Activity activity;

    private VideoPlayerView playerView;
    private CancelApplyDialog alertDialog;
    private LocalBroadcastManager localBroadcastManager;
    private PermissionReceiver permissionReceiver;

    private ViewGroup rootView;
    private ViewGroup contentContainer;
    private ProgressLoadingDialog progressDialog;
    private ErrorDialog errorDialog;
    private GuideDialog guideDialog;
    private PermissionDialog permissionDialog;


    /**
     * Cache path built as the video cache dir plus the file name taken from the video URL. It
     * stays null for local videos and for videos with an empty URL, and setRingtone and
     * actualApply treat null as "no downloaded file".
     */
    private File localVideoFile;
    private boolean videoReady;  // 当前显示的视频是否已下载完毕
    private boolean isVideoPlaying; // VideoView是否已经在播放
    private GuideProgressBar guideProgressBar;

    private NoScrollViewPager templatePager;
    private SelectTemplateView selectTemplateView;
    /**
     * Used by addVideoNum and getVideoInfo to skip server calls for ids that contain anything
     * other than digits.
     */
    private Pattern numericIdPattern = Pattern.compile("[0-9]*");
    /**
     * Latches the first touch on the switch-guide mask. A single tap delivers several touch
     * events, and without this flag the teardown in showSwitchGuide would run more than once.
     */
    private boolean rewardGuideClicked;
    private boolean pendingApply; // 奖励上报失败并弹出应用广告后，关闭对话框时显示切换引导
    /**
     * Zero means onConnect has not fired for this presenter, and onDownloadFinished then reports a
     * download time of 0.
     */
    private long downloadStartMillis = 0;

    private int applyStep = 0;
    private boolean showApplyGuide = true;
    private boolean switchGuidePending = true;
    /**
     * Views shown in normal detail mode and hidden while the template pager is open.
     * setViewsVisibility toggles this list against defaultViews.
     */
    private List<View> applyViews = new ArrayList<>();
    private List<View> defaultViews = new ArrayList<>();
    private Video video;
    /**
     * One call view per template page, indexed by pager position. TemplatePagerAdapter and the
     * page listener both read this array, so its length is the page count.
     */
    private AbstractCallView[] appearances;
    /**
     * True while the new-user guide flow runs. showSwitchGuide clears it once the user dismisses
     * the last guide overlay.
     */
    private boolean guideMode;

    /**
     * Set when the user confirms cancelling in the apply dialog's back prompt. It stops
     * onProgressFull from applying the video, and applyVideo resets it on the next attempt.
     */
    private boolean permissionCancelled;
    /**
     * Set by actualApply(true) after the user was sent through the permission guide.
     * refreshOnVisible then shows the reward dialog once the page is visible again.
     */
    private boolean applyWhenNeedGuide;

    private ViewGroup frameContainer;
    private ImageView backButton;
    private ImageView previewImage;
    private ImageView applyImage;
    private TextView setDefaultPreviewText;
    private TextView applyPreviewText;
    private TextView applyTipText;
    private TextView applyCountText;
    private TextView downloadCountText;
    private TextView changeTemplateText;
    private TextView switchTemplateText;

    /**
     * templatePager的页面切换监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        // Only the selected page animates and every other non-null appearance is stopped. For
        // example, selecting page 2 starts appearances[2] and stops pages 0, 1, 3 and so on.
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < appearances.length; i++) {
                if (appearances[i] != null) {
                    if (i == position) {
                        appearances[i].startAnim();
                    } else {
                        appearances[i].stopAnim();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Each callback compares getTaskId() with the task id stored on the video by startDownload or
     * reDownloadIfMissing, and ignores the event on mismatch. onDownloadFinished resets the stored
     * id to 0, so later events for a finished task are dropped.
     */
    private DownloadTaskListener downloadCallback = new DownloadTaskListener() {
        @Override
        public void onConnect() {
            // Records when the connection opened so that onDownloadFinished can compute the
            // elapsed seconds.
            downloadStartMillis = System.currentTimeMillis();
            Logger.d("CallerDetailPresenterDownloadCallback", "onConnect");
        }

        @Override
        public void onStart(DownloadTask task, int startPoint) {
            Logger.d("CallerDetailPresenterDownloadCallback", "onStart");
            if (getTaskId() != video.getTaskId()) {
                return;
            }
            progressDialog.show();
            // 请求铃声下载
            StatTracker.event("preview_video_request");
        }

        @Override
        public void onProgress(int progress) {
            Logger.d("CallerDetailPresenterDownloadCallback", "onProgress: " + progress);
            if (getTaskId() != video.getTaskId()) {
                return;
            }
            // show() is called on every progress tick, so the dialog comes back if it was
            // dismissed while the download kept running.
            progressDialog.show();
            progressDialog.setProgress(progress);

            // The apply dialog exists only after showApplyDialog. When it exists it mirrors the
            // same percentage, so its progress reaches 100 together with the download.
            if (guideDialog != null) {
                guideDialog.setProgress(progress);
            }
            // 更新这个model的下载状态，在初始化时能够获取到准确的下载状态。
            video.setProgress(progress);
            VideoStatusNotifier.getInstance().updateStatus(video);
        }

        @Override
        public void onFinish(final String path) {
            Logger.d("CallerDetailPresenterDownloadCallback", "onFinish");
            if (getTaskId() != video.getTaskId()) {
                return;
            }
            // Set before onDownloadFinished so that a later actualApply, or an apply dialog opened
            // afterwards, sees the video as ready and applies immediately.
            videoReady = true;
            progressDialog.setProgress(100);
            if (guideDialog != null) {
                guideDialog.setProgress(100);
                StatTracker.event("apply_dialog_show");
            }
            onDownloadFinished(path);
            // The audio track is extracted on a background thread only when MediaUtils says this
            // video needs it. The preview can start before extraction ends.
            if (MediaUtils.needsAudioExtraction(CallerDetailPresenter.this.video)) {
                ThreadUtils.runOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaUtils.extractAudio(new File(path));
                    }
                });
            }
        }

        @Override
        public void onFailure(String ignored) {
            Logger.d("CallerDetailPresenterDownloadCallback", "onFailure");
            if (getTaskId() != video.getTaskId()) {
                return;
            }

            // On failure both progress UIs are closed, so the user is not left waiting on a bar
            // that will never fill.
            progressDialog.dismissDialog();
            if (guideDialog != null && guideDialog.isShowing()) {
                guideDialog.hide();
            }
            // 仅在界面还活着时弹出错误提示框
            if (ActivityUtils.isAvailable(activity)) {
                errorDialog.show();
            }
        }

        @Override
        public void onPaused() {

            Logger.d("CallerDetailPresenterDownloadCallback", "onPaused");

        }
    };

    @Override
    public void initViewId() {
        Logger.d("CallerDetailPresenter", "initViewId " + toString());
        // Requires attachView to have run first, because rootView and playerView are set there.
        frameContainer = rootView.findViewById(R.id.frame_container);
        backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        previewImage = rootView.findViewById(R.id.img_preview);
        applyImage = rootView.findViewById(R.id.img_apply);
        setDefaultPreviewText = rootView.findViewById(R.id.tv_set_for_default_preview);
        applyPreviewText = rootView.findViewById(R.id.tv_apply_preview);
        applyTipText = rootView.findViewById(R.id.tv_apply_tip);
        applyCountText = rootView.findViewById(R.id.tv_apply_count);
        changeTemplateText = rootView.findViewById(R.id.tv_change_template);
        switchTemplateText = rootView.findViewById(R.id.tv_switch_template);
        downloadCountText = rootView.findViewById(R.id.tv_count);

        // The player view is created once per attachView, and this check keeps initViewId from
        // adding it to frameContainer a second time.
        if (playerView.getParent() == null) {
            frameContainer.addView(playerView);
        }

        previewImage.setOnClickListener(this);
        applyImage.setOnClickListener(this);
        setDefaultPreviewText.setOnClickListener(this);
        applyPreviewText.setOnClickListener(this);
        applyTipText.setOnClickListener(this);
        changeTemplateText.setOnClickListener(this);


        // Which list a view goes into decides its visibility when the template pager opens or
        // closes. Apply controls are hidden in template mode, and the single default-apply text is
        // shown in their place.
        applyViews.add(previewImage);
        applyViews.add(applyImage);
        applyViews.add(applyPreviewText);
        applyViews.add(applyTipText);
        applyViews.add(applyCountText);
        applyViews.add(downloadCountText);
        defaultViews.add(setDefaultPreviewText);

        // The dialogs are created lazily and reused. dismissProgress in bindData and in
        // pausePreview assumes progressDialog already exists.
        if (progressDialog == null) {
            progressDialog = new ProgressLoadingDialog(activity, rootView);
        }
        if (errorDialog == null) {
            errorDialog = new ErrorDialog(activity);
        }
    }

    @Override
    public void bindData(Video video, boolean guideMode) {
        Logger.d("CallerDetailPresenter", "bindData " + toString());
        // 重置预览界面状态
        dismissProgress();

        this.guideMode = guideMode;
        this.video = video;
        downloadCountText.setText(String.valueOf(this.video.getDownload_count()));
        // Videos opened from a share hide the apply and download counters. pausePreview also skips
        // pausing the download for them.
        if (this.video.isFromShare()) {
            applyCountText.setVisibility(View.GONE);
            downloadCountText.setVisibility(View.GONE);
        }
        showApplyGuideIfNeeded();
        // Runs after the guide is queued. showApplyGuideIfNeeded only posts its work, so
        // prepareVideo still starts the download or the preview first.
        prepareVideo();
        StatTracker.event("preview_page_show", new StatParameter("video_id", this.video.getId()));
    }

    @Override
    public void attachView(VideoItemView itemView) {
        super.attachView(itemView);
        rootView = getView().getContentView();
        // The item view's context is cast to Activity, and dialogs, broadcasts and permission
        // requests all rely on it.
        activity = (Activity) itemView.getContext();
        playerView = new VideoPlayerView(activity);
        // The appearances receive this presenter as their CallActionHandler. answer and refuse
        // below are the methods they can call back.
        appearances = VideoBaseFactory.getAppearances(activity, this);
        registerPermissionReceiver();
    }

    @Override
    public void onAttachedToWindow() {
        Logger.d("CallerDetailPresenter", toString() + " onAttachedToWindow");
        // 如果原始视频文件不存在则重新下载。
        reDownloadIfMissing();
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.d("CallerDetailPresenter", toString() + " onDetachedFromWindow");
        // Dialogs are dismissed and set to null, so refreshOnVisible and the cancel flows do not
        // touch dialogs that belonged to a detached window.
        if (permissionDialog != null) {
            DialogUtils.dismiss(permissionDialog);
            permissionDialog = null;
        }
        if (alertDialog != null) {
            DialogUtils.dismiss(alertDialog);
            alertDialog = null;
        }

        // 关闭下载进度框
        dismissProgress();
        unregisterPermissionReceiver();
    }

    /**
     * 窗口可见时恢复预览，否则暂停预览
     *
     * @param visibility 窗口可见状态
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        Logger.d("CallerDetailPresenter", "onWindowVisibilityChanged: " + visibility);
        if (visibility == View.VISIBLE) {
            resumePreview();
        } else {
            pausePreview();
        }
    }

    /**
     * Stops and destroys every appearance, pauses the download and the player, and removes the
     * template pager and the selector overlay. After a pause the page comes back without template
     * mode.
     */
    private void pausePreview() {
        if (appearances != null) {
            for (AbstractCallView appearance : appearances) {
                if (appearance != null) {
                    appearance.stopAnim();
                    appearance.onDestroy();
                }
            }
        }

        // 非分享页面
        if (video != null && !video.isFromShare()) {
            // The download is paused, not cancelled. reDownloadIfMissing or startDownload later
            // start a new task and store its new id on the video.
            DownloadManager.getInstance().pauseDownloadTask(video.getTaskId());
        }
        pausePlayer();

        if (templatePager != null && templatePager.getParent() != null) {
            frameContainer.removeView(templatePager);
            // Runs only when the pager was actually attached, and it then sets the apply and
            // default views to the same visibility that template mode uses.
            setViewsVisibility(View.GONE, View.VISIBLE);
        }
        rootView.removeView(selectTemplateView);

        dismissProgress();
    }

    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismissDialog();
        }
    }


    private void resumePreview() {
        resumePlayer();
        isVideoPlaying = true;

        // Posted to a later pass of the current looper, so the permission dialog state and the
        // pending reward dialog are checked after the visibility change has been handled.
        new Handler().post(() -> refreshOnVisible());
    }

    private void refreshOnVisible() {
        if (permissionDialog != null) {
            // The permission dialog is told the activity is visible again, typically after the
            // user returned from system settings, and refreshes its per-permission state only
            // while it is showing.
            permissionDialog.onActivityVisible();
            if (permissionDialog.isShowing()) {
                permissionDialog.refreshState();
            }
        }
        if (guideMode) {
            // The reward dialog is shown at most once per pending flag, because the flag is
            // cleared right after.
            if (applyWhenNeedGuide) {
                showGetMoneyDialog();
                applyWhenNeedGuide = false;
            }
        }
    }

    // 在窗口打开时检查原始视频是否存在，如果不存在则继续下载
    private void reDownloadIfMissing() {
        // 非本地视频
        if (video.getLocal() == 0) {
            // 设置视频本地路径
            if (!TextUtils.isEmpty(video.getVideo_url())) {
                localVideoFile = new File(AppConstants.VIDEO_CACHE_DIR + File.separator +
                        FileUtils.getFileNameFromUrl(video.getVideo_url()));
            }

            // Nothing happens when no cache path can be built or when the file is already on disk.
            // Unlike startDownload, no network check is made here.
            if (localVideoFile == null || localVideoFile.exists()) {
                return;
            }

            Logger.d("CallerDetailPresenter", "reDownloadVideo: " + video.getVideo_url());
            // As in startDownload, the stored task id lets this download's callbacks through.
            video.setTaskId(DownloadManager.getInstance().download(
                    VideoFile.video2File(video), downloadCallback));
        }
    }

    private void pausePlayer() {
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
        // Cleared even when the player was not playing, so setUserVisibleHint will choose
        // playPreview rather than resumePlayer next time.
        isVideoPlaying = false;
    }

    private void showApplyGuideIfNeeded() {
        if (activity == null) {
            return;
        }
        // The guide image runs at most once per presenter because showApplyGuide is cleared right
        // after posting. It also needs guideMode from bindData.
        if (guideMode) {
            if (showApplyGuide) {
                new Handler().post(() -> showApplyGuide());
                showApplyGuide = false;
                StatTracker.event("kwaiuser_video_applyguide");
            }
        }
    }

    private void showApplyGuide() {
        final ImageView guideImage = new ImageView(activity);
        guideImage.setImageResource(R.drawable.guide_two);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The guide image is anchored to the bottom-end corner of the apply button, so it points
        // at that button in the RelativeLayout root.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_apply);
        params.addRule(RelativeLayout.ALIGN_END, R.id.img_apply);
        guideImage.setLayoutParams(params);

        // 添加一个半透明背景
        final View maskView = new View(activity);
        maskView.setBackgroundColor(Color.parseColor("#cd000000"));
        maskView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Touches that reach rootView's own listener are consumed from here on. The mask and guide
        // image sit on top, and only the image's click moves the flow forward.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.addView(maskView);
        rootView.addView(guideImage);

        showProgressGuide();

        // 点击图片即消失
        guideImage.setOnClickListener((ignored) -> hideGuideViews(guideImage, maskView, ignored));
    }

    private void hideGuideViews(ImageView guideImage, View maskView, View ignored) {
        rootView.removeView(guideImage);
        rootView.removeView(maskView);

        removeProgressGuide();
        applyVideo();
    }

    private void showProgressGuide() {
        // 添加任务进度弹框
        guideProgressBar = new GuideProgressBar(activity);
        // Relies on GuideProgressBar already having FrameLayout layout params, which are changed
        // in place before it is added. The top margin is 42 dp plus the status bar height, which
        // places the bar 42 dp below the status bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideProgressBar.getLayoutParams();
        params.topMargin = DensityUtils2.dp2px(42) + DensityUtils2.getStatusBarHeight();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Step one of the guide: the title shows 2 steps left and the bar marks station 1.
        // showPermissionDialog later advances it to station 2 with 1 step left.
        guideProgressBar.setTitle(String.format(activity.getResources().getString(R.string.step_left_to_reward),
                String.valueOf(2)));
        guideProgressBar.arriveStation(1);

        // The bar goes into the activity's content frame rather than rootView, so it stays above
        // the whole page. removeProgressGuide removes it from the same container.
        contentContainer = activity.findViewById(android.R.id.content);
        contentContainer.addView(guideProgressBar);
    }

    /**
     * 预处理视频文件，执行：
     * 1. 下载
     * 2. 视频预览
     * 3. 音频提取
     */
    private void prepareVideo() {
        // 除自定义视频外，其他视频都需要设置地址
        if (video.getLocal() == 0) {
            String video_url = video.getVideo_url();
            if (!TextUtils.isEmpty(video_url)) {
                localVideoFile = new File(AppConstants.VIDEO_CACHE_DIR + File.separator + FileUtils.getFileNameFromUrl(video_url));

            }
            // With no URL, a non-local video gets no cache path, and the method returns without
            // starting the preview.
            if (localVideoFile == null) {
                return;
            }
            if (localVideoFile.exists()) {
                videoReady = true;
                video.setVideoPath(localVideoFile.getAbsolutePath());
                extractAudio(localVideoFile);
            } else {
                // startDownload returns silently when offline. playPreview still runs below, so
                // the player receives the video before its file exists.
                startDownload();
            }
        } else {
            // A local video (getLocal() != 0) is treated as ready without any file check.
            // showApplyDialog likewise treats local == 1 as already complete.
            videoReady = true;
        }
        playPreview();
    }

    private void playPreview() {
        Logger.d("CallerDetailPresenter", "mPlayerView: " + playerView + " " + toString());
        // Hands the whole Video to the player, which uses it for playback. isVideoPlaying is set
        // at once, without waiting for playback to begin.
        playerView.setCaller(video);
        isVideoPlaying = true;
        StatTracker.event("preview_video_start");
    }

    // 如果音频文件不存在，则异步提取
    private void extractAudio(final File videoFile) {
        // The audio file name comes from the video path through FileUtils, so extraction is
        // skipped whenever that derived file is already there.
        String audioNameFromVideoName = FileUtils.getAudioNameFromVideoName(videoFile.getAbsolutePath());
        if (!new File(audioNameFromVideoName).exists()) {
            ThreadUtils.runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    MediaUtils.extractAudio(videoFile);
                }
            });
        }
    }

    /**
     * 启动模板ViewPager
     *
     * @param playBack 为true时禁止滑动
     */
    private void showTemplatePager(boolean playBack) {
        // 开始视频模板相关的初始化
        templatePager = new NoScrollViewPager(activity);

        templatePager.setNoScroll(playBack);
        templatePager.addOnPageChangeListener(pageChangeListener);
        templatePager.setAdapter(new TemplatePagerAdapter());
        // The saved value is a template type (see saveTemplateIndex); the pager opens on the page
        // of that type, which also picks the appearance to animate.
        int templateIndex = 0;
        VideoBaseFactory.TEMPLATE_TYPE[] types = VideoBaseFactory.TEMPLATE_TYPE.values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].getType() == TemplateUtils.getVideoTemplate(activity)) {
                templateIndex = i;
            }
        }
        templatePager.setCurrentItem(templateIndex);
        // Sets page alpha from the scroll position. A page at 0.25 gets 1 − 0.25 = 0.75. A page at
        // −0.25 gets 1 + 2 × (−0.25) = 0.5, so pages leaving to the left fade twice as fast. Pages
        // at −1 or less, or beyond 1, get 0.
        templatePager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                final float r;
                if (0 <= position && position <= 1) {
                    r = 1 - position;
                } else if (-1 < position && position < 0) {
                    r = 1 + position * 2;
                } else {
                    r = 0;
                }
                page.setAlpha(r);
            }
        });
        // onPageSelected does not fire for the initial setCurrentItem here, so the starting page's
        // animation is started by hand.
        appearances[templateIndex].startAnim();
        frameContainer.addView(templatePager);

        if (!playBack) {
            StatTracker.event("moudle_page_show");
        }
        // A local broadcast with false is sent while the pager is open. The iv_back close path and
        // the end of the switch guide send true.
        sendGuideChangeBroadcast(false);
        changeTemplateText.setVisibility(View.VISIBLE);
    }

    private void startDownload() {
        // Without a network no task is created, and the video keeps its previous task id and
        // download status.
        if (!NetworkUtils2.isConnected()) {
            return;
        }

        // 非自定义铃声开始下载，同时更新状态为下载中。
        if (applyStep == 0) {
            applyStep = 1;
        }
        // Storing the returned task id is what lets downloadCallback accept this task's events.
        // Status 1 marks the model as downloading until onDownloadFinished sets it back to 0.
        video.setTaskId(DownloadManager.getInstance().download(
                VideoFile.video2File(video), downloadCallback));
        video.setDownloadStatus(1);
    }

    private void onDownloadFinished(String path) {
        // Task id 0 detaches the finished task, and progress 100 with status 0 marks the video as
        // done. The row is then written back through the video DAO so the status survives reloads.
        video.setTaskId(0);
        video.setProgress(100);
        video.setDownloadStatus(0);
        video.setVideoPath(path);
        playPreview();

        Bundle bundle = new Bundle();
        bundle.putString("id", getVideoIdOrEmpty(video));
        if (downloadStartMillis == 0) {
            bundle.putInt("time", 0);
        } else {
            // The elapsed time is whole seconds, truncated toward zero. For example, 4,500 ms
            // since onConnect gives 4.
            int downloadTime = (int) ((System.currentTimeMillis() - downloadStartMillis) / 1000);
            bundle.putInt("time", downloadTime);
        }
        GlobalApplication.get().getDaoSession().getVideoDao().update(video);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_apply: {
                applyVideo();

                StatTracker.event("preview_video_apply", new StatParameter("video_id", video.getId()));
                break;
            }
            case R.id.img_preview: {
                showTemplatePager(false);
                // The template selector opens by itself only the first time this preference flag
                // is unset. It opens 1 s later, after the pager has been added.
                if (!AppPrefs.get().getBoolean("video_detail_slide_switch_template_panel", false)) {
                    AppPrefs.get().putBoolean("video_detail_slide_switch_template_panel", true);
                    rootView.postDelayed(() -> showTemplateSelector(), 1000);
                }
                setViewsVisibility(View.GONE, View.VISIBLE);
                StatTracker.event("preview_video_moudle");
                break;
            }
            case R.id.iv_back: {
                // Back first leaves template mode when the pager is attached to frameContainer.
                // Only with no pager open does it finish the activity.
                if (templatePager != null && templatePager.getParent() == frameContainer) {
                    frameContainer.removeView(templatePager);
                    setViewsVisibility(View.VISIBLE, View.GONE);
                    sendGuideChangeBroadcast(true);
                } else {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            }
            case R.id.tv_change_template: {
                showTemplateSelector();
                StatTracker.event("moudle_dialog_show");
                break;
            }
            case R.id.tv_set_for_default_preview: {
                StatTracker.event("moudle_apply_allcontact");
                applyVideo();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The first argument applies to every view in applyViews and the second to every view in
     * defaultViews. For example, (GONE, VISIBLE) is template mode and (VISIBLE, GONE) is detail
     * mode.
     */
    private void setViewsVisibility(int applyVisiblity, int defaultVisibility) {
        for (View applyView : applyViews) {
            applyView.setVisibility(applyVisiblity);
        }

        for (View defaultView : defaultViews) {
            defaultView.setVisibility(defaultVisibility);
        }
    }

    /**
     * 实际应用视频操作
     *
     * @param applyAfterGuidePermission 在引导完权限后执行应用操作
     */
    private void actualApply(boolean applyAfterGuidePermission) {
        Logger.d("CallerDetailPresenter", "actualApplyv video: ");
        // Outside guide mode, a user who has already done the first setting gets the apply ad
        // dialog. A first-time user gets the reward dialog instead, in both modes.
        if (guideMode) {
            if (applyAfterGuidePermission) {
                applyWhenNeedGuide = true;//回到页面时显示领取奖励对话框
            } else {
                //没有领取过.显示一级引导
                if (!AppPrefs.get().isSettedYiShow()) {
                    StatTracker.event("setting_first_setcall");
                    AppPrefs.get().putSettedYiShowFirstTime(true);
                    showGetMoneyDialog();
                }
            }

            Logger.d("CallerDetailPresenter", "actualApply applyWhenNeedGuide" + applyWhenNeedGuide + "video: " + video.getLocal());
        } else {
            //没有领取过.显示一级引导
            if (!AppPrefs.get().isSettedYiShow()) {
                StatTracker.event("setting_first_setcall");
                AppPrefs.get().putSettedYiShowFirstTime(true);
                showGetMoneyDialog();

            } else {
                showApplyAd();
            }
        }
        Logger.i("CallerDetailPresenter", "videoPath:" + video.getVideoPath());

        //默认设置视频识别铃声播放
        video.setAudio(true);

        try {
            applyStep = 3;

            // 如果视频还未下载，则继续下载视频
            if (localVideoFile != null && !localVideoFile.exists()) {
                if (!NetworkUtils2.isConnected()) {
                    // 无网络时弹出错误提示框
                    errorDialog.show();
                    return;
                }
                // 点击应用时如果视频文件不存在，则重新下载
                startDownload();
            }
            // The ringtone is set 1 s later on the main thread. setRingtone works out the audio
            // path itself, so it does not wait for the download to finish.
            ThreadUtils.runOnMainThread(() -> setRingtone(), 1000);
            DialogUtils.dismiss(permissionDialog);
            removeProgressGuide();

            // When the video is not ready yet, onApplySucceeded is reached later through the apply
            // dialog's progress-full listener or its reshow path.
            if (videoReady) {
                onApplySucceeded();
            }
        } catch (Resources.NotFoundException e) {
            Logger.e("CallerDetailPresenter", e);
        }
    }

    private void setRingtone() {
        String localPath;
        if (localVideoFile == null) {
            //本地默认视频
            localPath = VideoInitializer.getDefaultVideoLocalPath();
            if (TextUtils.isEmpty(localPath)) {
                Logger.w("CallerDetailPresenter", "应用音频，但默认音频文件不存在于存储卡");
                return;
            }
        } else {
            // The audio path is the video path with ".mp4" replaced by ".mp3". For example,
            // cache/abc.mp4 becomes cache/abc.mp3.
            localPath = localVideoFile.getAbsolutePath().replace(".mp4", ".mp3");
        }
        RingtoneUtils.setRing(localPath);
    }

    private void removeProgressGuide() {
        // The bar is only removed from its parent, so showPermissionDialog can add the same
        // instance again later.
        if (guideProgressBar != null && contentContainer != null) {
            contentContainer.removeView(guideProgressBar);
        }
    }

    /**
     * Saves the current template and broadcasts the applied video. It can run from actualApply,
     * from onProgressFull, or from the back prompt's reshow path.
     */
    private void onApplySucceeded() {
        // 保存当前模板
        saveTemplateIndexAsync();
        // 发送应用广播
        sendApplyBroadcast();
        Logger.d("CallerDetailPresenter", "应用视频成功！");
    }

    /**
     * 显示模板选择框
     */
    private void showTemplateSelector() {
        // Relies on showTemplatePager having created templatePager, since the selected item is
        // read from its current page.
        if (!ActivityUtils.isAvailable(activity)) {
            return;
        }
        List<SelectTemplateView.TemplateItem> items = new ArrayList<>();
        items.add(new SelectTemplateView.TemplateItem(R.drawable.mas_seven));
        items.add(new SelectTemplateView.TemplateItem(R.drawable.mas_one));
        items.add(new SelectTemplateView.TemplateItem(R.drawable.mas_three));
        items.add(new SelectTemplateView.TemplateItem(R.drawable.mas_five));
        items.add(new SelectTemplateView.TemplateItem(R.drawable.mas_six));
        items.add(new SelectTemplateView.TemplateItem(R.drawable.mas_two));
        items.add(new SelectTemplateView.TemplateItem(R.drawable.mas_four));

        // Item position i is marked selected for pager page i, so this list's order must match the
        // pager's page order.
        items.get(templatePager.getCurrentItem()).setSelected(true);
        selectTemplateView = new SelectTemplateView(activity, items, true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(selectTemplateView, params);

        // The cancel listener also carries the chosen index. onTemplateSelected closes the overlay
        // and moves the pager to that index.
        selectTemplateView.setCancelListener((selectIndex) -> onTemplateSelected(selectIndex));
    }

    private void onTemplateSelected(int selectIndex) {
        rootView.removeView(selectTemplateView);

        // 切换模板
        templatePager.setCurrentItem(selectIndex);
        // The blinking switch hint shows only the first time this preference flag is unset.
        if (!AppPrefs.get().getBoolean("video_detail_slide_switch_template", false)) {
            AppPrefs.get().putBoolean("video_detail_slide_switch_template", true);
            switchTemplateText.setVisibility(View.VISIBLE);
            startBlinkAnimation(switchTemplateText);

            // Hidden after 2.5 s, just after the blink ends.
            rootView.postDelayed(() -> hideSwitchText(), 2500);
        }
    }

    private void hideSwitchText() {
        switchTemplateText.setVisibility(View.GONE);
    }

    private void startBlinkAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        // Each pass lasts 600 ms. With 3 repeats in REVERSE mode there are 4 passes in total (1→0,
        // 0→1, 1→0, 0→1), so the view ends visible after 2.4 s.
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    private void showApplyAd() {
        if (!ActivityUtils.isAvailable(activity)) {
            return;
        }
        // A full-size container is created here and given to the ad view. The same container is
        // placed in the apply dialog, so the ad can load while the dialog is already showing.
        final FrameLayout adContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adContainer.setLayoutParams(layoutParams);
        StatTracker.event("ads_applyvideo_request");
        final AdView adView = AdViewFactory.getAdView(1, activity, adContainer, new AdListener() {
            @Override
            public void onNoAD() {
                Logger.d("CallerDetailPresenter", "onNoAD");
                // Ad fill is tracked as a single event with two outcomes: onNoAD reports a timeout
                // and onADLoaded reports success.
                StatTracker.event("ads_applyvideo_fill", new StatParameter("ads_applyvideo_request", "overtime"));
            }

            @Override
            public void onADReceiv() {
                Logger.d("CallerDetailPresenter", "onADReceiv");
            }

            @Override
            public void onADLoaded() {
                StatTracker.event("ads_applyvideo_show");
                StatTracker.event("ads_applyvideo_fill", new StatParameter("ads_applyvideo_request", "success"));
            }

            @Override
            public void onADClicked() {
                StatTracker.event("ads_applyvideo_click");
            }
        }, "YOUR_AD_PLACEMENT_ID");
        adView.setPosition("apply_native");
        adView.loadAd();
        showApplyDialog(adContainer);
    }

    private void showApplyDialog(final FrameLayout adContainer) {

        GuideDialog.GuideParams guideParams = new GuideDialog.GuideParams("", 0,
                GuideDialog.GuideDialogEnum.DownVideoSchedule);

        guideDialog = new GuideDialog(activity, guideParams, new GuideDialog.OnGuideButtonClickListener() {

            @Override
            public void onGuideButtonClick(GuideDialog dialog) {
                StatTracker.event("apply_dialoging_cancel");
                // Closing through the button applies the switch guide only after a failed reward
                // report, because pendingApply is set in onReportFailed.
                dialog.cancel();
                if (pendingApply) {
                    showSwitchGuide();
                }
            }
        }, new GuideDialog.OnGuideBackClickListener() {

            @Override
            public void onGuideBackButtonClick(GuideDialog dialog) {
                // At full progress the video has already been applied, so back just moves on to
                // the switch guide when one is pending. Below 100 the user is asked to confirm
                // cancelling.
                if (guideDialog.getProgress() == 100) {
                    if (pendingApply) {
                        showSwitchGuide();
                    }
                } else {
                    if (activity == null) {
                        return;
                    }
                    CancelApplyDialog.Builder builder = new CancelApplyDialog.Builder(activity);
                    alertDialog = builder.setMainText(
                            activity.getString(R.string.is_cancel_apply_video))
                            .setNegativeText(activity.getString(R.string.back))
                            .setPositiveText(activity.getString(R.string.sure))
                            .setNegativeListener(() -> reshowGuide())
                            .setPositiveListener(() -> dismissGuide())
                            .build();
                    alertDialog.show();
                }

            }

            private void reshowGuide() {
                guideDialog.show();
                // While the confirm prompt was showing, onProgressFull would not apply, so a
                // download that finished in the meantime is applied here.
                if (guideDialog.getProgress() == 100) {
                    onApplySucceeded();
                }
            }

            private void dismissGuide() {
                DialogUtils.dismiss(guideDialog);
                // Stops a later onProgressFull from applying the video after the user confirmed
                // cancelling.
                permissionCancelled = true;
            }
        });
        guideDialog.setOnProgressFullListener(new GuideDialog.OnProgressFullListener() {
            @Override
            public void onProgressFull() {
                // Applies automatically when progress fills, unless the user cancelled or the
                // cancel prompt is still on screen.
                if (!permissionCancelled && (alertDialog == null || !alertDialog.isShowing())) {
                    //进度条已满
                    onApplySucceeded();
                }
            }
        });
        guideDialog.setAdview(adContainer);
        // 注意：调整下载进度时需要通知对话框
        guideDialog.show();
        // 视频已就绪时，直接将进度设为已满
        if (videoReady || video.getLocal() == 1) {
            guideDialog.setProgress(100);
            StatTracker.event("apply_dialog_show");
        } else {
            StatTracker.event("apply_dialoging_show");
        }
    }

    private void showSwitchGuide() {
        // Shown at most once, and only during guide mode, because switchGuidePending is cleared
        // after the first showing.
        if (guideMode) {
            if (switchGuidePending) {
                // 添加遮罩背景
                final View maskView = new View(activity);
                maskView.setBackgroundColor(activity.getResources().getColor(R.color.guide_mask));
                maskView.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                rootView.addView(maskView);

                // 添加引导图片
                final ImageView guideImage = new ImageView(activity);
                guideImage.setImageResource(R.drawable.guide_five);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.topMargin = DensityUtils2.dp2px(60);
                params.bottomMargin = DensityUtils2.dp2px(60);
                guideImage.setLayoutParams(params);
                rootView.addView(guideImage);

                // 点击遮罩即消失
                maskView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (rewardGuideClicked) {
                            return true;
                        }
                        rewardGuideClicked = true;

                        Logger.d("CallerDetailPresenter", "showRewardDialog");
                        rootView.removeView(maskView);
                        rootView.removeView(guideImage);

                        // Tapping the mask ends guide mode. It sends a local broadcast with true
                        // and clears guideMode, so later applies take the normal, non-guide paths.
                        sendGuideChangeBroadcast(true);
                        guideMode = false;
                        StatTracker.event("newuser_video_guidefinish");
                        return true;
                    }
                });
                switchGuidePending = false;
                StatTracker.event("kwaiuser_video_switchguide");
            }
        }
    }

    private void showGetMoneyDialog() {
        // Offline, the reward dialog is skipped entirely, and so is the chain that follows it (ad
        // dialog, switch guide).
        if (!NetworkUtils2.isConnected()) {
            return;
        }

        MoneyDialogUtil.showGetMoneyDialog(activity, "showPhoneNumber",
                new MoneyDialogUtil.RewardListener() {
                    @Override
                    public void getMoreTaskClick(@Nullable Task task) {
                        StatTracker.event("guide_finished_RewardDlg_more");
                        StatTracker.event("setting_first_makemore");
                    }

                    @Override
                    public void getDoubleClick(@Nullable Task task) {
                        openDoubleReward(task);
                    }

                    @Override
                    public void getDoubleAlreadyClick(@Nullable Task task) {

                    }

                    @Override
                    public void onReportSuccess(@Nullable Task task, @Nullable TrackingResult result) {
                        super.onReportSuccess(task, result);
                        StatTracker.event("setting_first_5800");
                        // The first setting is marked done before the result is inspected, so even
                        // an empty result keeps the first-time reward dialog from showing again.
                        AppPrefs.get().putSettedYiShow(true);
                        if (result == null || result.data == null) {
                            return;
                        }
                        StatTracker.event("shop_coindialog_setcall", new StatParameter("shop_coindialog_setcall", result.data.awardAmount));
                        StatTracker.event("setting_first_5800");
                    }

                    @Override
                    public void onReportFailed(@Nullable Task task, @Nullable TrackingResult result) {
                        Logger.d("CallerDetailPresenter", "WallConfig.: reward failed");
                        if (result != null) {
                            int code = result.code;
                            // A result code of 30200 also marks the first setting done. Every
                            // failed report then shows the ad dialog and sets pendingApply, so
                            // closing that dialog leads to the switch guide.
                            if (30200 == code) {
                                AppPrefs.get().putSettedYiShow(true);
                            }
                        }
                        showApplyAd();
                        pendingApply = true;
                    }

                    @Override
                    public void onClickClose() {
                        StatTracker.event("guide_finished_RewardDlg_close");
                        showSwitchGuide();
                    }
                });
    }

    private void openDoubleReward(Task task) {
        VideoRewardActivity.toDoubleRewardActivity(activity, task);
    }

    private void sendGuideChangeBroadcast(Boolean scroll) {
        // Sent through LocalBroadcastManager, so only receivers in this app process registered for
        // "change_guide" get it.
        Intent intent = new Intent("change_guide");
        intent.putExtra("change_guide_is_scroll_key", scroll);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    private void applyVideo() {
        permissionCancelled = false;
        // 权限检查
        if (!ActivityUtils.isAvailable(activity)) {
            Logger.w("CallerDetailPresenter", "apply: activity is not available");
            return;
        }
        // Runtime permissions come first. When none are missing, the permission dialog handles the
        // rest. Otherwise the system request runs, and onPermissionResult loops back to
        // showPermissionDialog once all are granted.
        List<String> dangerousList = VideoInitializer.dangerousPermissionsNotGranted();
        if (dangerousList.isEmpty()) {
            showPermissionDialog();
        } else {
            requestPermissions(dangerousList);
        }
    }

    private void showPermissionDialog() {
        if (activity == null) {
            return;
        }
        permissionDialog = new PermissionDialog(activity, guideMode);
        permissionDialog.setPermissionGrantedListener(new PermissionDialog.PermissionGrantedListener() {
            @Override
            public void onAllPermissionGranted() {
                // The user reached this point through the permission guide, so true makes the
                // reward dialog wait until the page is visible again.
                actualApply(true);
            }
        });
        permissionDialog.setDialogShowListener(() -> logPermissionDialogShown());
        permissionDialog.setOnCancelListener(new PermissionDialog.CancelListener() {
            @Override
            public void onCancel() {
                // In guide mode a cancel asks for confirmation first. "sure" closes the dialog,
                // its mask and the progress bar, while "back" leaves everything open.
                if (guideMode) {
                    CancelApplyDialog.Builder builder = new CancelApplyDialog.Builder(activity);
                    alertDialog = builder.setMainText(
                            activity.getString(R.string.text_cancel_permission_when_guide))
                            .setNegativeText(activity.getString(R.string.sure))
                            .setPositiveText(activity.getString(R.string.back))
                            .setNegativeListener(() -> closePermissionGuide())
                            .setPositiveListener(() -> doNothing())
                            .build();
                    alertDialog.show();
                } else {
                    DialogUtils.dismiss(permissionDialog);
                }
            }

            private void closePermissionGuide() {
                permissionDialog.removeMask();
                DialogUtils.dismiss(permissionDialog);

                removeProgressGuide();
            }

            private void doNothing() {

            }
        });

        // 需要授权时显示权限引导框，否则直接应用视频。
        if (permissionDialog.showIfNeed()) {
            StatTracker.event("permission_dialog_popup");
            int stepCount = permissionDialog.getFirstNotGrantedPermissionListCount();
            // 设置进度条
            if (guideMode && guideProgressBar != null && contentContainer != null) {
                contentContainer.addView(guideProgressBar);
                guideProgressBar.arriveStation(2);
                guideProgressBar.setTitle(String.format(activity.getResources().getString(R.string.step_left_to_reward),
                        String.valueOf(1)));

                guideProgressBar.setLeftStepCount(stepCount);

                // 权限状态每更新一次，进度条前进一步
                permissionDialog.setOnPermissionStateUpdateListener(new PermissionDialog.PermissionStateListener() {
                    @Override
                    public void onPermissionStateUpdate() {
                        guideProgressBar.forwardByStep();
                    }
                });
            }
        } else {
            actualApply(false);
        }
    }

    private static void logPermissionDialogShown() {
        StatTracker.event("kwaiuser_video_permissguide");
    }

    private void requestPermissions(final List<String> dangerousList) {
        // The list is turned into an array for the request. The callback hands back the permission
        // array and a parallel grant-result array.
        PermissionUtil.requestPermissions(activity, dangerousList.toArray(new String[0]),
                (permissions, grantResults) -> onPermissionResult(permissions, grantResults));
    }

    /**
     * 权限请求结果回调
     *
     * @param permissions  请求的权限
     * @param grantResults 对应的授权结果
     */
    private void onPermissionResult(String[] permissions, int[] grantResults) {
        List<String> permanentlyDeniedList = new ArrayList<>(permissions.length);
        List<String> shouldShowRequestPermissionRationaleList = new ArrayList<>(permissions.length);
        List<String> deniedList = new ArrayList<>(permissions.length);
        // Each denied permission goes into deniedList and into exactly one of the other two lists.
        // For example, one permission denied with a rationale and another denied permanently puts
        // the first in the retry list and the second in the permanent list.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);

                if (PermissionUtil.shouldShowRequestPermissionRationale(activity, permission)) {
                    // 还可以再次弹出系统权限请求
                    shouldShowRequestPermissionRationaleList.add(permission);
                } else {
                    // 表示不能再去弹系统的权限请求dialog了
                    permanentlyDeniedList.add(permission);
                }
            }
        }
        if (deniedList.isEmpty()) {
            showPermissionDialog();
        } else {
            // When no denied permission can be asked again, the guide dialog offers only the
            // system settings page. If at least one can be asked again, its action repeats the
            // runtime request for the whole denied list.
            if (shouldShowRequestPermissionRationaleList.isEmpty()) {
                // 部分权限被拒绝
                Logger.w("CallerDetailPresenter", "需要用户自己去系统设置页授权");
                new PermissionGuideDialog(activity, deniedList,
                        CallerDetailPresenter::openPermissionSettings, true).show();
            } else {
                // 部分权限被拒绝，但可以继续弹出系统权限请求
                if (activity == null) {
                    return;
                }
                new PermissionGuideDialog(activity, deniedList,
                        () -> requestPermissionsAgain(deniedList)).show();
                // 如果有权限被拒绝，则弹出再次请求权限的对话框。
                StatTracker.event("permission_dialog_onceagain");
            }
        }
    }

    private static void openPermissionSettings() {
        PermissionGuider.get().guideBasePermissionSettings();
    }

    private void requestPermissionsAgain(List permissions) {
        requestPermissions(permissions);
    }

    /**
     * 标记视频已选中并发送应用广播
     */
    private void sendApplyBroadcast() {
        if (!ActivityUtils.isAvailable(activity)) {
            return;
        }
        // The video is marked selected and sent in full as an extra. activity.sendBroadcast makes
        // this a system-wide broadcast, unlike the local guide broadcasts.
        video.setSelected(true);

        Intent action = new Intent("action_apply_caller");
        action.putExtra("video", video);
        activity.sendBroadcast(action);
    }

    /**
     * 异步保存当前模板类型
     */
    private void saveTemplateIndexAsync() {
        ThreadUtils.runOnAsyncThread(() ->
                // 记录模板索引（将模板的封装成enum，存储type）
                saveTemplateIndex());
    }

    private void saveTemplateIndex() {
        if (templatePager != null) {
            int curIndex = templatePager.getCurrentItem();
            // Pager page i is stored as TEMPLATE_TYPE.values()[i].getType(), the same mapping that
            // showTemplatePager reverses on open.
            SharedPrefs.saveInt(activity, "template_index", VideoBaseFactory.TEMPLATE_TYPE.values()[curIndex].getType());
        } else {
            // With no pager ever opened, the stored value is read and written back, with 0 when
            // nothing was stored before.
            int defaultTemplate = SharedPrefs.getInt(activity, "template_index", 0);
            SharedPrefs.saveInt(activity, "template_index", defaultTemplate);
        }
    }

    private String getVideoIdOrEmpty(Video video) {
        // Returns the id only when the video is non-null and StringUtils2 reports the id
        // non-empty, and "" otherwise.
        return video != null && !StringUtils2.isEmpty(video.getId()) ? video.getId() : "";
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {


        Logger.d("CallerDetailPresenter" + "setUserVisibleHint", "isVisibleToUser: " + isVisibleToUser + ",Video: " + video.getVideo_url());
        if (isVisibleToUser) {
            // A receiver is registered on every visible call, in place of the one before.
            registerPermissionReceiver();
            // A paused player is restarted. Otherwise the preview is started again from the bound
            // video.
            if (isVideoPlaying) {
                resumePlayer();
            } else {
                playPreview();
            }
        } else {
            unregisterPermissionReceiver();
            pausePlayer();
        }
    }

    private void resumePlayer() {
        // Only a player in the paused state is restarted, so calling this on a playing or idle
        // player does nothing.
        if (playerView != null && playerView.isPaused()) {
            playerView.restart();
        }
    }

    private static void addVideoNumSuccess(final BaseBean addVideoResultBean) throws Exception {
    }

    private static void addVideoNumError(Throwable throwable) throws Exception {
        Logger.e("CallerDetailPresenter", "addVideoNum fail " + "message: " + throwable.getMessage());
    }

    public void addVideoNum() {
        // Only ids made entirely of digits are sent. The request posts a form-encoded body with
        // num=1 and the video id.
        boolean match = numericIdPattern.matcher(video.getId()).matches();
        if (!match) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("num", "1");
        params.put("video_id", video.getId());
        RetrofitManager.getInstance()
                .createForVideo(VideoApi.class)
                .addVideoNum("application/x-www-form-urlencoded", params)
                .compose(RxSchedulers.threadTransformer())
                .subscribe((addVideoResultBean) -> addVideoNumSuccess(addVideoResultBean), (throwable) -> addVideoNumError(throwable));
    }

    private static void getVideoInfoSuccess(final BaseBean videoInfoResultBean) throws Exception {
    }

    private static void getVideoInfoError(Throwable throwable) throws Exception {
        Logger.e("CallerDetailPresenter", "getVideoInfo fail " + "message: " + throwable.getMessage());
    }

    public void getVideoInfo() {
        boolean match = numericIdPattern.matcher(video.getId()).matches();
        if (!match) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("video_id", video.getId());
        RetrofitManager.getInstance()
                .createForVideo(VideoApi.class)
                .getVideoInfo(params)
                .compose(RxSchedulers.threadTransformer())
                .subscribe(videoInfoResultBean -> getVideoInfoSuccess(videoInfoResultBean),
                        throwable -> getVideoInfoError(throwable));
    }

    private void registerPermissionReceiver() {
        // Any earlier receiver is unregistered first, so repeated calls from attachView and
        // setUserVisibleHint do not stack receivers.
        unregisterPermissionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("remove_permission_dialog");
        permissionReceiver = new PermissionReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.registerReceiver(permissionReceiver, filter);
    }

    private void unregisterPermissionReceiver() {
        if (localBroadcastManager != null && permissionReceiver != null) {
            localBroadcastManager.unregisterReceiver(permissionReceiver);
        }
    }

    @Override
    public void answer() {

    }

    @Override
    public void refuse() {

    }

    /**
     * Listens for the local "remove_permission_dialog" action and restarts the whole apply flow
     * through applyVideo. Other actions are ignored.
     */
    class PermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "remove_permission_dialog":
                    applyVideo();
                    break;
                default:
            }
        }

    }

    public class TemplatePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count is the appearance count, and pages are the appearances' own content
            // views, added and removed on demand.
            return appearances.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = appearances[position].getContentView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, so a view belongs to a page object only when both refer to
            // the same instance.
            return view == object;
        }
    }
}
