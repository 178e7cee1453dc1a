/*
 * Runs the personal page of a video settings fragment. On attach it wires the settings and
 * feedback entries, loads the stored videos with sign "3" into a three-column grid, and sets the
 * app bar's scroll behaviour to fit the content height. needDownload adds a video to the database
 * and to the front of the list, then starts its download. Download callbacks write status and
 * progress back into the shared videoList and refresh the matching grid cell. attachView must run
 * after the fragment has inflated its view, because every lookup goes through rootView.
 */
package app.call.util;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.billion.yishow.R;
import com.torreza.callerid.BaseApplication;
import com.torreza.callerid.MainActivity;
import com.torreza.callerid.douyinshare.bean.ThirdVideo;
import com.torreza.callerid.ui.callerdetail.CallerDetailActivity;
import com.torreza.callerid.ui.setting.SettingActivity;
import com.sollavex.global.GlobalApplication;
import com.sollavex.global.db.VideoDao;
import com.sollavex.global.table.Task;
import com.sollavex.global.table.Video;
import com.sollavex.integralwall.data.TrackingResult;
import com.sollavex.integralwall.ui.VideoRewardActivity;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Of its interface methods, only onClick does work; the TaskProgressListener and CallActionHandler
 * callbacks have empty bodies.
 */
public class PersonalPresenter extends BasePresenter<VideoSettingsFragment> implements View.OnClickListener, TaskProgressListener,
        CallActionHandler {
    private final String TAG = "PersonalPresenter";

    private View rootView;
    private View personalCenterContainer;
    private AppBarLayout appBarLayout;
    private TabSwitcher tabSwitcher;
    //分享编辑模式下的view reference
    private RecyclerView shareListView;
    private View shareEditLayout;
    /**
     * Backs the grid and is also the lock that addVideo and updateProgress hold while they change
     * it or read from it.
     */
    private List<Video> videoList;
    /**
     * Flipped by a tap on the edit layout, and kept in step with the adapter's editing flag and
     * with which of the edit icon or cancel text is visible.
     */
    private boolean editing;
    private View editIcon;
    private View cancelView;
    private MainActivity activity;
    private VideoListAdapter shareAdapter;
    private Fragment fragment;
    /**
     * Stays 0 until the first global layout of the app bar, and updateAppBarFlags does nothing
     * while it is 0.
     */
    private int toolbarHeight;

    public PersonalPresenter(TabSwitcher tabSwitcher) {
        this.tabSwitcher = tabSwitcher;
    }

    @Override
    public void attachView(final VideoSettingsFragment view) {
        super.attachView(view);
        fragment = view;
        // The cast needs the fragment to be hosted by MainActivity; the activity is later used as
        // context and for toWallFragment.
        activity = (MainActivity) fragment.getActivity();
        // Fragment.getView returns the inflated view, so it is only non-null once the fragment has
        // created its view; each findViewById in this class depends on it.
        rootView = view.getView();
        initViews();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    private void initViews() {
        rootView.findViewById(R.id.setting_layout).setOnClickListener(this);
        appBarLayout = rootView.findViewById(R.id.app_bar);
        personalCenterContainer = rootView.findViewById(R.id.personal_cneter_container);

        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so the height is read once, on the first layout
                // pass.
                appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                toolbarHeight = appBarLayout.getHeight();
                Logger.d(TAG, "toobarWidth:" + toolbarHeight);
                // Applied here because refreshEmptyState already ran during initList while the
                // height was still 0 and skipped the calculation.
                updateAppBarFlags();
            }
        });
        initList();
        setAppearance();
        initFeedback();
    }

    private void initFeedback() {
        rootView.findViewById(R.id.feedback_layout).setOnClickListener(view -> onFeedbackClick(view));
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int count) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    private static void onFeedbackClick(View view) {
        FeedbackAPI.openFeedbackActivity();
        StatTracker.event("About_FeedBack");
    }

    private void initList() {
        editIcon = rootView.findViewById(R.id.iv_edit);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        shareListView = rootView.findViewById(R.id.share_list_view);
        // The three columns must match the divisor of 3 in updateAppBarFlags' row count.
        GridLayoutManager manager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
        shareListView.setLayoutManager(manager);
        shareListView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils2.dp2px(activity, 10), true));
        shareListView.setHasFixedSize(true);
        shareListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.d(TAG, "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.d(TAG, "onScrolled");
            }
        });
        // Sign "3" is the same value importThirdVideo stores, so only imported videos are loaded.
        videoList = GlobalApplication.get().getDaoSession().getVideoDao().queryBuilder()
                .where(VideoDao.Properties.Sign.eq("3")).list();
        // Status 0 means downloaded. Any other stored value, such as the 1 written when an import
        // starts, is reset to -1 so the row offers a retry on tap.
        for (final Video video : videoList) {
            if (video.getDownloadStatus() != 0) {
                video.setDownloadStatus(-1);
            }
        }
        // Newest first: compareVideos orders by descending position, and imports store their time
        // in seconds as position.
        Collections.sort(videoList, (l, r) -> {
            return compareVideos(l, r);
        });
        shareEditLayout = rootView.findViewById(R.id.share_edit_layout);
        shareEditLayout.setOnClickListener(view -> onEditClick(view));
        refreshEmptyState();
        shareAdapter = new VideoListAdapter(activity, videoList, new VideoListAdapter.OnVideoActionListener() {
            @Override
            public void onItemClick(Video video) {
                Logger.d(TAG, "download status:" + video.getDownloadStatus());
                // -1 restarts the download. Any other status opens the detail screen at this
                // video's index in the whole list.
                if (video.getDownloadStatus() == -1) {
                    downloadVideo(video);
                } else {
                    int index = videoList.indexOf(video);
                    CallerDetailActivity.startActivityResult(activity, index, videoList);
                    StatTracker.event("settings_input_click");
                }
            }

            @Override
            public void onDeleteClick(Video video) {
                confirmDeleteVideo(video);
            }
        });

        shareListView.setAdapter(shareAdapter);
    }


    /**
     * Descending order: for positions 100 (l) and 200 (r), the difference is -100, so the result
     * is 1 and the video at 200 sorts first.
     */
    private static int compareVideos(Video l, Video r) {
        if (l.getPosition() - r.getPosition() < 0) {
            return 1;
        } else if (l.getPosition() - r.getPosition() > 0) {
            return -1;
        }
        return 0;
    }


    private void onEditClick(View view) {
        toggleEditMode();
    }


    public void needDownload(ThirdVideo thirdVideo) {
        if (thirdVideo == null) {
            return;
        }
        importThirdVideo(thirdVideo);
    }

    private void importThirdVideo(ThirdVideo thirdVideo) {
        // The URL serves as both id and duplicate check: if a row with this URL already exists,
        // nothing is inserted, shown or downloaded.
        if (thirdVideo != null && !VideoDbHelper.isExists(thirdVideo.getUrl())) {
            final Video video = new Video();
            video.setId(thirdVideo.getUrl());
            video.setLocal(0);
            video.setIsad(false);
            video.setSound(true);
            video.setSign("3");
            // Status 1 marks the row as downloading before the download has started.
            video.setDownloadStatus(1);
            video.setVideo_url(thirdVideo.getUrl());
            // Seconds since the epoch, so under compareVideos a newer import outranks every older
            // one.
            video.setPosition((int) (System.currentTimeMillis() / 1000));
            video.setPhoto_url(thirdVideo.getCoverUrl());
            VideoDbHelper.insertVideo(video);
            // The video must be in videoList before the download starts, because updateProgress
            // drops any update for a video it cannot find there.
            addVideo(video);
            // By code: with the wall's task list not loaded yet there is no reward, and no dialog.
            MoneyDialogUtil.showGetMoneyDialog(activity, "importVideo", new MoneyDialogUtil.RewardListener() {
                @Override
                public void getDoubleClick(@Nullable Task task) {
                    if (task != null) {
                        VideoRewardActivity.toDoubleRewardActivity(activity, task);
                    }
                }

                @Override
                public void getMoreTaskClick(@Nullable Task task) {
                    activity.toWallFragment();
                    super.getMoreTaskClick(task);
                }

                @Override
                public void getDoubleAlreadyClick(@Nullable Task task) {
                    activity.toWallFragment();
                    super.getDoubleAlreadyClick(task);
                }

                @Override
                public void onReportSuccess(Task task, TrackingResult trackingResult) {
                    super.onReportSuccess(task, trackingResult);
                    // Logs the awarded amount taken from the tracking result.
                    StatTracker.event("shop_coindialog_clipvideo", new StatParameter("shop_coindialog_clipvideo", trackingResult.data.awardAmount));
                }

                @Override
                public void onReportFailed(Task task, TrackingResult trackingResult) {

                }
            });
            downloadVideo(video);
        }
    }

    private void downloadVideo(Video video) {
        // Every callback changes the same Video instance that the list holds, so updateProgress
        // finds it with indexOf.
        DownloadManager.getInstance().download(VideoFile.video2File(video), new DownloadTaskListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onStart(DownloadTask downloadTask, int startPoint) {
                // Resets the status to 1, which matters on a retry that starts from -1.
                video.setDownloadStatus(1);
                updateProgress(video, 0);
            }

            @Override
            public void onProgress(int progress) {
                updateProgress(video, progress);
            }

            @Override
            public void onFinish(String path) {
                Logger.d(TAG, "onFinish:$" + path);
                // No file means no download: the row offers the retry, as on a failure.
                if (TextUtils.isEmpty(path)) {
                    onFailure(null);
                    return;
                }
                // The cell is shown at 100 before the status turns 0. The updated row is saved, so
                // the next load does not reset it to -1.
                updateProgress(video, 100);
                // Local 0 marks a downloaded video, the same case in which setAppearance asks
                // DownloadManager for the file path.
                video.setLocal(0);
                video.setVideoPath(path);
                video.setDownloadStatus(0);
                VideoDbHelper.updateVideo(video);
                StatTracker.event("settings_clipvideo_success");
            }

            @Override
            public void onFailure(String errMsg) {
                // -1 shows the retry mark, and a tap on the row downloads again.
                video.setDownloadStatus(-1);
                // Keeps the last progress value and redraws the cell so the retry status shows.
                updateProgress(video, video.getProgress());
                ToastUtils.showShort(activity, R.string.download_fail);
            }

            @Override
            public void onPaused() {
            }
        });
    }


    private void updateProgress(Video video, int progress) {
        // Holds the same lock as addVideo, so the index cannot shift while the cell is updated.
        synchronized (videoList) {
            int index = videoList.indexOf(video);
            if (index < 0) {
                return;
            }
            // Each update scrolls to the top, where addVideo puts new imports.
            shareListView.scrollToPosition(0);
            final Video updateVideo = videoList.get(index);
            updateVideo.setProgress(progress);
            // Passing a payload to notifyItemChanged lets RecyclerView hand it to the
            // payload-aware bind for just this cell.
            shareAdapter.notifyItemChanged(index, new VideoListAdapter.EditPayload());

        }
    }

    private void addVideo(Video video) {
        // Skips a video already in the list, so a second call cannot add a second cell.
        if (videoList.contains(video)) {
            return;
        }
        Logger.d(TAG, "addItem");
        synchronized (videoList) {
            // Index 0 matches the newest-first order. notifyDataSetChanged rebinds every cell
            // because every position shifts.
            videoList.add(0, video);
            shareAdapter.notifyDataSetChanged();
        }
        // Refreshed after the insert so the edit layout appears with the first video and the app
        // bar flags see the new count.
        refreshEmptyState();

    }

    private void confirmDeleteVideo(final Video video) {
        final NormalDialog dialog = new NormalDialog(activity);
        dialog.setText(R.string.delete_share_video);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.confirm);
        dialog.setOnDialogListener(new NormalDialog.DialogListener() {
            @Override
            public void onNegativeClick() {
                dialog.cancel();
            }

            @Override
            public void onPositiveClick(@NotNull String text) {
                int pos = videoList.indexOf(video);
                shareAdapter.notifyItemRemoved(pos);
                videoList.remove(pos);
                String url = video.getVideo_url();
                if (url.indexOf("&timestamp=") > 0) {
                    url = url.substring(0, url.indexOf("&timestamp="));
                }
                StatTracker.event("settings_input_editordelete");
                // Deleting the row as well keeps the video from coming back when the list is next
                // loaded.
                VideoDbHelper.deleteVideo(video);
                refreshEmptyState();
            }
        });
        dialog.show();
    }

    private void refreshEmptyState() {
        if (videoList != null && videoList.size() > 0) {
            shareEditLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.share_empty_iv).setVisibility(View.GONE);
        } else {
            shareEditLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.share_empty_iv).setVisibility(View.VISIBLE);
        }
        updateAppBarFlags();
    }

    /**
     * Makes the first app bar child scroll away only when the page is taller than the screen. For
     * example, 7 videos give (7 - 1) / 3 + 1 = 3 rows of 156dp, so the height is toolbarHeight +
     * 150dp + 468dp. If that exceeds the screen height, the child scrolls off and comes back on
     * any downward scroll; otherwise the flags are cleared and it stays fixed.
     */
    private void updateAppBarFlags() {
        // Until the first layout has measured the app bar, there is no height to compare.
        if (personalCenterContainer == null || toolbarHeight == 0) {
            return;
        }
        int screenHeight = DensityUtils2.getScreenHeight();
        View firstChild = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams scrollParams = (AppBarLayout.LayoutParams) firstChild.getLayoutParams();
        int itemHeight = 0;
        int videoCount = videoList.size();
        if (videoCount > 0) {
            final int deltaRows = (videoCount - 1) / 3 + 1;
            itemHeight = deltaRows * DensityUtils2.dp2px(156);
        }
        final int contentHeight = toolbarHeight + DensityUtils2.dp2px(150) + itemHeight;
        if (contentHeight > screenHeight) {
            scrollParams.setScrollFlags(android.support.design.widget.AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | android.support.design.widget.AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        } else {
            scrollParams.setScrollFlags(0);
        }
        // The flags take effect only once the params are set back on the view.
        firstChild.setLayoutParams(scrollParams);
    }

    /***
     * 打开或关闭视频编辑模式
     */
    private void toggleEditMode() {
        editing = !editing;
        // In edit mode the edit icon is swapped for the cancel text, and the adapter is switched
        // to editing.
        editIcon.setVisibility(editing ? View.GONE : View.VISIBLE);
        cancelView.setVisibility(editing ? View.VISIBLE : View.GONE);
        shareAdapter.setEditing(editing);
        if (editing) {
            StatTracker.event("settings_input_editor");
        }

    }

    public void setAppearance() {
        // Holds the selected call-flash video as JSON. An empty value means none was chosen, so
        // the bundled default is built.
        String json = SharedPrefs.getString(BaseApplication.getAppContext(), "path_callflash_selected", "");
        String videoPath;
        Video callflash;
        if (TextUtils.isEmpty(json)) {
            callflash = new Video();
            // The URL uses the raw file name, while the path on the next lines uses the resource
            // id, and both are android.resource URIs into this package.
            videoPath = "android.resource://" + rootView.getContext().getPackageName() + "/raw/video_heart.mp4";
            callflash.setVideo_url(videoPath);
            videoPath = "android.resource://" + rootView.getContext().getPackageName() + "/" + R.raw.video_heart;
            callflash.setVideoPath(videoPath);
            callflash.setId(VideoUtils.getDefaultVideoId());
            // Local 1 marks the bundled default, so no download path is looked up for it.
            callflash.setLocal(1);
        } else {
            // A stored video with local 0 was downloaded, so its file path is taken from
            // DownloadManager.
            callflash = JsonUtils.jsonToModel(json, Video.class);
            if (callflash.getLocal() == 0) {
                callflash.setVideoPath(DownloadManager.getInstance().getVideoPath(callflash));
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Only the settings row is registered with this listener; any other id falls through the
        // switch.
        switch (view.getId()) {
            case R.id.setting_layout:
                rootView.getContext().startActivity(new Intent(rootView.getContext(), SettingActivity.class));
                StatTracker.event("settings_page_show");
                break;
        }
    }

    @Override
    public void onReportTaskProgressFinished(@android.support.annotation.Nullable TrackingResult result, Task task) {

    }

    @Override
    public void answer() {

    }

    @Override
    public void refuse() {

    }
}
