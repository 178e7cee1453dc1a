/*
 * Shows the home tab's video grid and, on first run, guide overlays on top of it. initRecyclerView
 * asks VideoShopPresenter for page one, and the presenter answers through addVideo with two lists:
 * the grid list, which may hold ad entries, and callerVideoList, which has none and is what the
 * detail screen receives. Pull-to-refresh and load-more call the presenter again, while
 * showLoading and hideLoading only end the refresh and load-more indicators. When the arguments
 * ask for a guide, a coin overlay is added over the activity content first. Tapping its button
 * attaches a second overlay, built beforehand, which a local broadcast can also restore.
 */
package app.call.util;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.billion.yishow.R;
import com.torreza.callerid.BaseApplication;
import com.torreza.callerid.MainActivity;
import com.torreza.callerid.ui.callerdetail.CallerDetailActivity;
import com.torreza.callerid.view.VcRecyclerView;
import com.sollavex.global.table.Video;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// 首页
public class VideoShopFragment extends BaseFragment implements HomeVideoAdapter.OnItemApplyListener
        , HomeVideoAdapter.OnItemClickListener, HomeVideoAdapter.OnItemDeleteListener, VideoShopView {

    private static final String TAG = "VideoShopFragment";

    private VcRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private HomeVideoAdapter adapter;
    /**
     * Backing list of the grid, ad entries included. addVideo clears and refills it with the
     * model's accumulated list, so after a network result it holds every page loaded since the
     * last refresh.
     */
    private List<Video> videoList = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private TabSwitcher changeTabListener;
    private Toolbar toolbar;
    /**
     * Computed once per instance. hasAllPermissions uses them to require ANSWER_PHONE_CALLS only
     * from Android O and READ_CALL_LOG only from Android P.
     */
    private boolean isAndroidO = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    private boolean isAndroidP = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /**
     * The same videos as videoList minus the ad entries. Indexes into this list, not grid
     * positions, are what CallerDetailActivity receives.
     */
    private List<Video> callerVideoList = new ArrayList<>();

    /**
     * Cleared once the coin overlay has been added, so a later onViewCreated on the same instance
     * does not stack a second one.
     */
    private boolean showCoinGuide = true;
    /**
     * Second guide overlay. buildFirstGuideLayout builds it, but only restoreGuide attaches it to
     * the screen. It stays null until the posted build has run.
     */
    private LinearLayout guideLayout;
    private boolean showFirstGuide = true;
    private ChangeGuideReceiver changeGuideReceiver;
    private LocalBroadcastManager lbm;
    /**
     * Lets the "id" argument open its detail screen only on the first addVideo that carries data,
     * not on every later refresh.
     */
    private boolean autoOpenDetail = true;
    /**
     * Read from the "is_need_guide" argument only on a fresh start with no saved state. Cleared
     * once the user taps the second guide.
     */
    private boolean isNeedGuide;

    /**
     * Every presenter cast in this class relies on this returning a VideoShopPresenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * isNeedGuide must be read before either guide method runs, because both return at once while
     * it is false. The coin overlay is attached here, but the second guide's build is only posted,
     * so the coin overlay covers the screen until its button is tapped. getArguments() must be
     * non-null on a fresh start.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ToolbarHelper.setTitleBar(getActivity(), toolbar);
        registerChangeGuideReceiver();
        if (savedInstanceState == null) {
            Logger.d(TAG, "savedInstanceState: null");
            isNeedGuide = getArguments().getBoolean("is_need_guide");
        }

        try {
            showCoinGuideDialog();
        } catch (IOException e) {
            Logger.e(TAG, e);
        }

        showFirstGuideIfNeeded();

        Logger.d(TAG, "isNeedGuide: " + isNeedGuide);
    }

    public void setChangeTabListener(TabSwitcher changeTabListener) {
        this.changeTabListener = changeTabListener;
    }

    /**
     * initRecyclerView issues the first request, so the presenter must already exist when this
     * runs.
     */
    @Override
    public void initView() {
        toolbar = rootView.findViewById(R.id.toolbar);
        initRefresh();
        initRecyclerView();
    }

    private void initRefresh() {
        recyclerView = rootView.findViewById(R.id.rv_shop);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // A pull-down restarts from page one; on this path the model resets its page counter and
        // its accumulated lists.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ((VideoShopPresenter) presenter).getVideo(getContext(), true);
                StatTracker.event("video_thumbnail_refresh");
            }
        });
        // Load-more passes no page number, because the model keeps the counter of the next page to
        // fetch.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                ((VideoShopPresenter) presenter).getVideo(getActivity(), false);
            }
        });
    }

    private void initRecyclerView() {
        // Two-column staggered grid with 10 dp item spacing.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils2.dp2px(rootView.getContext(), 10f), true));
        recyclerView.setHasFixedSize(true);
        // The adapter is set before the request below. On a refresh the model delivers stored rows
        // synchronously inside getVideo, so addVideo can run before initRecyclerView returns.
        adapter = new HomeVideoAdapter(getContext(), videoList);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(2);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemDeleteListener(this);
        adapter.setOnItemApplyListener(this);
        ((VideoShopPresenter) presenter).getVideo(getContext(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces rather than appends, because the model hands over its whole accumulated lists each
     * time. If either list is null or empty it returns early, leaving the grid as it was.
     */
    @Override
    public void addVideo(List<Video> videos, List<Video> callerVideos, int pageNum) {
        if (videos == null || videos.isEmpty() || callerVideos == null || callerVideos.isEmpty()) {
            return;
        }

        callerVideoList.clear();
        callerVideoList.addAll(callerVideos);
        videoList.clear();
        videoList.addAll(videos);          //  首页展示的数据源
        adapter.setData(videoList);
        adapter.notifyDataSetChanged();
        StatTracker.event("video_page_show");


        // Done after the lists are filled because gotoVideoDetail searches callerVideoList and
        // finds nothing before data arrives.
        Bundle args = getArguments();
        if (args != null) {
            String videoId = args.getString("id");
            if (autoOpenDetail && !StringUtils2.isEmpty(videoId)) {
                autoOpenDetail = false;
                gotoVideoDetail(videoId);
            }
        }

        Logger.d(TAG, "PAGE:" + pageNum);
        // pageNum is the model's counter after its increment. A refresh fetches page 1 and reports
        // 2, so 5 arrives once the fourth page has loaded, that is, after three load-mores. The
        // stored-rows pass at the start of a refresh reports the counter left by the previous
        // round. AppPrefs records the dialog so it appears at most once.
        if (pageNum == 5) {
            if (getActivity() != null && !getActivity().isFinishing() && !AppPrefs.get().isShowedImportVideo()) {
                Logger.d(TAG, "show import guide");
                new ImportVideoGuideDialog(getActivity(), 1).show();
                AppPrefs.get().putShowedImportVideo(true);
            }
        }
    }

    /**
     * Builds the coin overlay in code: a full-screen dimmed FrameLayout holding a centred column
     * with the looping coin animation, a reward image and the button image. It is attached to
     * android.R.id.content, so it covers the whole window, toolbar included.
     */
    private void showCoinGuideDialog() throws IOException {
        if (!isNeedGuide) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (showCoinGuide) {
            FrameLayout rootLayout = new FrameLayout(getActivity());   // 黑色背景
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootParams.gravity = Gravity.CENTER;
            rootLayout.setLayoutParams(rootParams);
            rootLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.guide_mask));

            FrameLayout secondLayout = new FrameLayout(getActivity());  // 只显示金币
            FrameLayout.LayoutParams secondParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            secondParams.gravity = Gravity.CENTER;
            secondLayout.setLayoutParams(secondParams);

            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            addLottieCoin(linearLayout);

            ImageView kuaiShouImageView = new ImageView(getActivity());
            kuaiShouImageView.setImageResource(R.drawable.kuaishou_reward);
            LinearLayout.LayoutParams kuaiShouParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            kuaiShouParams.topMargin = DensityUtils2.dp2px(7f);
            kuaiShouImageView.setLayoutParams(kuaiShouParams);
            linearLayout.addView(kuaiShouImageView);

            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.btn_guide_get_gold);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(DensityUtils2.dp2px(250f), DensityUtils2.dp2px(67f));
            layoutParams2.topMargin = DensityUtils2.dp2px(27f);
            imageView.setLayoutParams(layoutParams2);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayout.addView(imageView);

            secondLayout.addView(linearLayout);
            rootLayout.addView(secondLayout);

            AudioPlayer.playAudioFromAsset("coin_light.mp3");

            final ViewGroup mRootView = getActivity().findViewById(android.R.id.content);
            mRootView.addView(rootLayout);
            // The mask's no-op listener makes it clickable, so taps outside the button stop at the
            // mask and do not reach the grid; only the button image dismisses it.
            rootLayout.setOnClickListener(v -> consumeTouch(v));
            imageView.setOnClickListener(v -> onCoinGuideClick(mRootView, rootLayout, v));
            showCoinGuide = false;
            StatTracker.event("kwaiuser_guide_coinshow");
            StatTracker.event("start_page_6000");
        }
    }

    /**
     * 点击事件消费
     */
    private static void consumeTouch(View v) {

    }

    /**
     * 点击事件消费
     */
    private static void consumeClick(View v) {

    }


    /**
     * Swaps the coin overlay for the second guide. After removing the coin overlay, restoreGuide
     * attaches guideLayout if the posted build has run and scrolls the grid to the top.
     */
    private void onCoinGuideClick(ViewGroup mRootView, FrameLayout rootLayout, View v) {
        showFirstGuide = true;
        mRootView.removeView(rootLayout);
        restoreGuide();
        StatTracker.event("start_page_setting");
    }


    /**
     * Adds a 177 dp tall Lottie view that loops coin_light.json forever, loading its images from
     * the coin_light assets folder. It uses getContext(), so the fragment must be attached when
     * this runs.
     */
    private void addLottieCoin(ViewGroup viewGroup) {
        LottieAnimationView view = new LottieAnimationView(getContext());
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, DensityUtils2.dp2px(177f));
        layoutParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(layoutParams);
        view.setAnimation("coin_light.json");
        view.setImageAssetsFolder("coin_light");
        view.setRepeatCount(LottieDrawable.INFINITE);
        view.playAnimation();
        viewGroup.addView(view);
    }

    //显示gif提示
    private void showFirstGuideIfNeeded() {
        // The build is posted so it runs after the current main-thread work, when the grid's
        // window position is read. The overlay is only stored here, not shown.
        if (!isNeedGuide) {
            return;
        }
        if (showFirstGuide) {
            final ViewGroup rootView = getActivity().findViewById(android.R.id.content);
            new Handler().post(() -> buildFirstGuideLayout(rootView));
            showFirstGuide = false;
            StatTracker.event("kwaiuser_video_firstguide");
        }
    }

    /**
     * Stacks three rows: a dim band exactly as tall as the grid's top y in the window, the guide
     * image, and a dim band filling the rest, so the image lines up with the grid's first row. For
     * example, if the grid starts at y = 320 px, the top band is 320 px and the image begins at
     * 320.
     */
    private void buildFirstGuideLayout(ViewGroup rootView) {
        int[] location = new int[2];
        recyclerView.getLocationInWindow(location);
        Logger.d(TAG, "x: " + location[0] + " y:" + location[1]);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        rootView.getHeight();

        View topView = new View(getActivity());
        topView.setBackgroundColor(Color.parseColor("#cd000000"));
        topView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, location[1]));
        linearLayout.addView(topView);

        ImageView gifImageView = new ImageView(getActivity());
        gifImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        gifImageView.setImageResource(R.drawable.guide_one);
        gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gifImageView.setId(R.id.guide);

        // The image tap opens the detail screen for item 0 in guide mode and removes the overlay.
        gifImageView.setOnClickListener(v -> onFirstGuideClick(rootView, linearLayout, v));
        linearLayout.addView(gifImageView);

        View bottom = new View(getActivity());
        bottom.setBackgroundColor(Color.parseColor("#cd000000"));
        bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.addView(bottom);

        // The no-op listener makes the whole column clickable, so taps on the dim bands do not
        // fall through to the grid.
        linearLayout.setOnClickListener(v -> consumeClick(v));
        guideLayout = linearLayout;
    }

    /**
     * isNeedGuide is passed before it is cleared, so the detail screen opens in guide mode.
     * Afterwards showFirstGuideIfNeeded returns early for this instance.
     */
    private void onFirstGuideClick(ViewGroup rootView, LinearLayout linearLayout, View view) {
        CallerDetailActivity.startActivityResult(getActivity(), 0, isNeedGuide, callerVideoList);
        isNeedGuide = false;
        showFirstGuide = false;
        rootView.removeView(linearLayout);
    }

    /**
     * Shared by the coin button and the broadcast receiver. If guideLayout is still null, only the
     * scroll to the top happens. getActivity() must be non-null here.
     */
    private void restoreGuide() {
        final ViewGroup rootView = getActivity().findViewById(android.R.id.content);
        if (guideLayout != null) {
            rootView.addView(guideLayout);
        }
        recyclerView.scrollToPosition(0);
    }

    /**
     * Registered in onViewCreated, in place of the one a former view registered, and unregistered
     * in onDestroy.
     */
    private void registerChangeGuideReceiver() {
        if (changeGuideReceiver != null) {
            lbm.unregisterReceiver(changeGuideReceiver);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("change_second_guide");
        changeGuideReceiver = new ChangeGuideReceiver();
        lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(changeGuideReceiver, intentFilter);
    }


    /**
     * Re-attaches the second guide whenever a local broadcast with action change_second_guide
     * arrives through lbm.
     */
    class ChangeGuideReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("change_second_guide")) {
                restoreGuide();
            }
            Logger.d(TAG, "ChangeGuideStateReceiver");
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_videoshop;
    }

    protected VideoShopPresenter newPresenter() {
        return new VideoShopPresenter(this);
    }

    /**
     * The presenter calls this before every request, so a pull-down's spinner ends as soon as the
     * request starts, not when data arrives.
     */
    @Override
    public void showLoading() {
        refreshLayout.finishRefresh();
    }

    /**
     * The presenter calls this on every success and failure; it ends only the load-more indicator.
     */
    @Override
    public void hideLoading() {
        refreshLayout.finishLoadMore();
    }

    /**
     * i is the grid position, which counts ad entries, so the detail screen gets the index in
     * callerVideoList instead. With ads shown, the video at grid position 7 sits after the ad at 6
     * and is index 6 in callerVideoList.
     */
    @Override
    public void onItemClick(View view, int i, Video item) {
        int position = callerVideoList.indexOf(item);

        CallerDetailActivity.startActivityResult(getActivity(), position, callerVideoList);
        AnalyticsHelper.getInstance(getContext()).sendFirebaseAnalytics(getContext(), "c0_click_thumbnail", item.getId());
        StrategyCache.thumbnailClickCount = StrategyCache.thumbnailClickCount + 1;
        StatTracker.event("video_thumbnail_click", new StatParameter("video_id", item.getId()));
    }

    /**
     * Refetches page one only while the grid is empty, so a connection change does not reset
     * paging for someone already browsing.
     */
    public void networkChangeNeededRefresh() {
        if (videoList.size() == 0) {
            ((VideoShopPresenter) presenter).getVideo(getContext(), true);
        }
    }


    /**
     * Does nothing until initView has created the adapter.
     */
    public void refreshSelectCaller(Video item) {
        if (adapter != null) {
            adapter.refreshSelectCaller(item);
        }
    }

    /**
     * Like a tap on the item: the detail screen gets callerVideoList, without ad entries, and the
     * index in it. The cast holds because callerVideoList is created as an ArrayList and never
     * reassigned. Request code 256.
     */
    public void gotoVideoDetail(String videoId) {
        // Stops at the first match; if no id matches, no screen is started.
        for (Video video : callerVideoList) {
            if (videoId.equals(video.getId())) {
                Bundle b = new Bundle();
                b.putInt("caller_index", (callerVideoList.indexOf(video)));
                b.putParcelableArrayList("video_list", (ArrayList<Video>) callerVideoList);
                Intent intent = new Intent(getContext(), CallerDetailActivity.class);
                intent.putExtra("bundle", b);
                getActivity().startActivityForResult(intent, 256);
                break;
            }
        }
    }

    /**
     * Ignores positions outside the list and removes only from the grid's list; callerVideoList
     * keeps the video.
     */
    @Override
    public void onItemDelete(int position) {
        if (videoList != null && videoList.size() > 0) {
            if (videoList.size() > position) {
                videoList.remove(position);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ThreadUtils.runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = getActivity() != null ? getActivity() : BaseApplication.getAppContext() != null
                            ? BaseApplication.getAppContext() : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Returns true only when every check in hasAllPermissions passes. Otherwise it hands the video
     * to MainActivity.setCaller and returns false. The host activity must be a MainActivity or the
     * cast fails.
     */
    @Override
    public boolean apply(int position, Video video) {
        MainActivity activity = (MainActivity) getActivity();
        boolean missingPermissions = !hasAllPermissions(activity);
        //权限不通过
        if (missingPermissions) {
            activity.setCaller(video);
        }
        return !missingPermissions;
    }

    //权限检查
    private boolean hasAllPermissions(Activity activity) {
        // Requires four runtime permissions on every version plus the two SpecialPermissionUtils
        // checks. The negated version flags make the READ_CALL_LOG clause true below Android P and
        // the ANSWER_PHONE_CALLS clause true below Android O. Evaluation stops at the first
        // failing check.
        Logger.d(TAG, "hasAllPermission");

        return ContextCompat.checkSelfPermission(activity, Manifest.permission.PROCESS_OUTGOING_CALLS)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED
                && SpecialPermissionUtils.notificationListenerEnable(activity) && SpecialPermissionUtils.windowEnable(activity)
                && (!isAndroidP || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED)
                && (!isAndroidO || ContextCompat.checkSelfPermission(activity, Manifest.permission.ANSWER_PHONE_CALLS)
                == PackageManager.PERMISSION_GRANTED)
                ;
    }

    /**
     * lbm is only assigned in onViewCreated, so this relies on that having run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        lbm.unregisterReceiver(changeGuideReceiver);
    }
}
