/*
 * Shows videos in a grid, with ad slots among them and an optional spinner at the end, and runs
 * each video's download from a button kept per video id. getItemViewType picks each position's
 * layout, the span lookup sizes it, and onBindViewHolder fills it. Ad slots request an ad and add
 * a label. Video items load a thumbnail, show tags and counts, and take the cached DownloadButton
 * and DownloadTaskListener for their id. Taps go through startDownload to DownloadManager,
 * progress comes back through the listener into the video and the button, and the apply dialog
 * calls OnItemApplyListener and broadcasts the applied video. The videos list is the adapter's own
 * copy, replaced only by setData.
 */
package app.call.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.billion.yishow.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torreza.callerid.bean.AdVideo;
import com.torreza.callerid.view.CircleProgressBar;
import com.torreza.callerid.view.DownloadButton;
import com.sollavex.global.table.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "HomeVideoAdapter";

    private Context context;
    private List<Video> videos = new ArrayList<>();
    /**
     * Thumbnail request size in pixels, computed once in the constructor.
     */
    private int itemWidth, itemHeight;
    /**
     * When true, one spinner slot (view type 1) follows the videos. setLoadMore only stores the
     * flag, and the slot shows from the next notify on.
     */
    private boolean loadMore = false;
    private OnItemClickListener clickListener;
    private OnItemApplyListener applyListener;
    private OnItemDeleteListener deleteListener;
    private boolean visible = true;
    /**
     * Computed once when the class loads, with the one-argument dp2px. Used as the padding of the
     * ad label.
     */
    public static final int PADDING = DensityUtils2.dp2px(2);

    /**
     * Keyed by video id, so a video gets the same button on every bind and its progress survives
     * view recycling. downloadCallbacks uses the same key for the task listener.
     */
    private Map<String, DownloadButton> downloadButtons = new HashMap<>();
    private Map<String, DownloadTaskListener> downloadCallbacks = new HashMap<>();


    public HomeVideoAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos.addAll(videos);
        final int screenWidth = DensityUtils2.getScreenWidth(this.context);
        // Two columns with 30dp taken off the screen width. If the screen is 1080px and dp2px
        // gives 90, itemWidth is 495 and itemHeight is 841, since 841.5 is truncated.
        itemWidth = (screenWidth - DensityUtils2.dp2px(context, 30)) / 2;
        itemHeight = (int) (itemWidth * 1.7);
    }

    /**
     * Copies the data into the adapter's own list and redraws everything. Later edits to the
     * caller's list are not seen.
     */
    public void setData(List<Video> data) {
        this.videos.clear();
        this.videos.addAll(data);
        notifyDataSetChanged();
    }

    public void refreshSelectCaller(Video video) {
        if (video == null)
            return;
        // For example, with [A selected, B, C] and video C: A sets selectIndex to 0, C sets
        // willSelectIndex to 2 and breaks, then A is cleared, C is marked and items 0 and 2 are
        // redrawn. If video is not in the list, only the old mark is cleared.
        int selectIndex = -1, willSelectIndex = -1;
        for (int i = 0; i < videos.size(); i++) {
            // Ads are never marked or cleared here.
            if (videos.get(i).isIsad())
                continue;
            // Matching uses equals, so an equal object at another identity still counts. A video
            // equal to the argument is never taken as the old selection.
            if (videos.get(i).equals(video)) {
                willSelectIndex = i;
                if (selectIndex != -1)
                    break;
            } else {
                if (videos.get(i).isSelected())
                    selectIndex = i;
            }
        }

        if (selectIndex != -1) {
            videos.get(selectIndex).setSelected(false);
            notifyItemChanged(selectIndex);
        }
        if (willSelectIndex != -1) {
            videos.get(willSelectIndex).setSelected(true);
            notifyItemChanged(willSelectIndex);
        }
    }

    public void setLoadMore(boolean b) {
        this.loadMore = b;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        clickListener = l;
    }

    public void setOnItemApplyListener(OnItemApplyListener l) {
        applyListener = l;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener l) {
        deleteListener = l;
    }

    @Override
    public int getItemCount() {
        // Ten videos with loadMore give 11 items. An empty list gives 0, so the spinner never
        // shows alone.
        final int itemCount = videos.size() + (loadMore ? 1 : 0);
        return videos.size() == 0 ? 0 : itemCount;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // If getItemViewType throws, type stays 0 and the position gets half a row.
                    int type = 0;
                    // The trailing load-more slot is type 1 and takes the full row.
                    try {
                        type = getItemViewType(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final int spanCount = gridLayoutManager.getSpanCount();
                    switch (type) {
                        case 0:
                            // With a span count of 2, videos and ads take 1 span each, two per
                            // row, while types 1 and 3 fill the row.
                            return spanCount / 2;
                        case 1:
                            return spanCount;
                        case 2:
                            return spanCount / 2;
                        case 3:
                            return spanCount;
                        default:
                            return spanCount / 2;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, map to -1, and the trailing
        // load-more slot past the videos to 1. The code here otherwise returns only 0 or 2.
        if (position < 0)
            return -1;
        if (position >= videos.size())
            return 1;
        // 2 marks an ad slot, 0 a regular video item
        if (videos.get(position) instanceof AdVideo) {
            Logger.d(TAG, "Isad");
            return 2;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 gets the ad layout and type 0 the video layout, matching what getItemViewType
        // returns for ad and video positions.
        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_ad, parent, false);
            Logger.d(TAG + "onCreateViewHolder", "AdViewHolder");
            return new AdViewHolder(itemView);
        } else if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_video, parent, false);
            Logger.d(TAG + "onCreateViewHolder", "ItemViewHolder");
            return new ItemViewHolder(itemView);
        } else if (viewType == 1) {
            // The load-more slot: a spinner while the next page comes.
            return new RecyclerView.ViewHolder(new ProgressBar(context)) {
            };
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The branch follows the holder class, which onCreateViewHolder chose from the view type.
        if (holder instanceof AdViewHolder) {
            Logger.d(TAG + "onBindViewHolder", "AdViewHolder position: " + position);
            Video video = videos.get(position);
            if (video instanceof AdVideo) {
                AdViewHolder itemHolder = (AdViewHolder) holder;
                // A recycled holder still holds the previous ad and label. Without clearing,
                // labels would stack on each rebind.
                itemHolder.adContainer.removeAllViews();
                // The ad is requested only when the context is an Activity. The label below is
                // added in either case.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // The request is counted before the load. The listener then records the fill
                    // as "success" or, on onNoAD, "overtime", and counts shows and clicks.
                    StatTracker.event("ads_main_request");
                    AdView adView = AdViewFactory.getAdView(1, activity, itemHolder.adContainer,
                            new AdListener() {
                                @Override
                                public void onADLoaded() {
                                    StatTracker.event("ads_main_fill", new StatParameter("ads_main_fill", "success"));
                                    StatTracker.event("ads_main_show");
                                    Logger.d(TAG + "onBindViewHolder", "onADLoaded");
                                }

                                @Override
                                public void onNoAD() {
                                    StatTracker.event("ads_main_fill", new StatParameter("ads_main_fill", "overtime"));
                                    Logger.d(TAG + "onBindViewHolder", "onNoAD");
                                }

                                @Override
                                public void onADClicked() {
                                    StatTracker.event("ads_main_click");
                                }
                            }, "YOUR_AD_PLACEMENT_ID");

                    adView.setPosition("main_video");
                    adView.loadAd();
                }

                // Added last, so in the FrameLayout the label draws over the children added before
                // it.
                TextView textView = new TextView(context);
                textView.setTextSize(12);
                textView.setTextColor(context.getResources().getColor(R.color.white));
                textView.setBackground(context.getResources().getDrawable(R.drawable.bg_ad_tip));
                textView.setPadding(PADDING, PADDING, PADDING, PADDING);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = DensityUtils2.dp2px(5);
                params.rightMargin = DensityUtils2.dp2px(5);
                // The layout gravity puts the label at the container's bottom-end corner, 5dp in
                // from each edge.
                params.gravity = Gravity.END | Gravity.BOTTOM;
                textView.setGravity(Gravity.END | Gravity.BOTTOM);
                textView.setText(R.string.advertise);
                textView.setLayoutParams(params);
                itemHolder.adContainer.addView(textView);
            }
        } else if (holder instanceof ItemViewHolder) {
            Logger.d(TAG + "onBindViewHolder", "ItemViewHolder");
            if (clickListener != null) {
                // The listener is set only if one exists at bind time. handleItemClick reads the
                // position when tapped, not the bound one.
                holder.itemView.setOnClickListener(view -> {
                    handleItemClick(holder, view);
                });
            }
            Video video = videos.get(position);
            // Adapter position 2 gets 173dp and every other item 240dp. Positions count ad slots
            // too.
            if (position == 2) {
                setItemHeight(holder, 173);
            } else {
                setItemHeight(holder, 240);
            }
            // For a local video, photo_url must hold a decimal integer, which is parsed and passed
            // on. Any other text throws NumberFormatException.
            if (video.getLocal() == 1) {
                ImageLoader.display(context, ((ItemViewHolder) holder).previewView, Integer.valueOf(video.getPhoto_url()), itemWidth, itemHeight, R.drawable.pic_default);
            } else {
                // The request event fires before loading starts. Both listener methods return
                // false, so Glide still shows the image or the error drawable itself, and the
                // success events fire on each ready resource.
                StatTracker.event("video_thumbnail_request");
                ImageLoader.loadBitmapWithUrl(context, ((ItemViewHolder) holder).previewView, video.getPhoto_url(), itemWidth, itemHeight,
                        R.drawable.pic_default, new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                           boolean isFromMemoryCache, boolean isFirstResource) {
                                StatTracker.event("video_thumbnail_downloadsuccess");
                                AnalyticsHelper.getInstance(context).sendFirebaseAnalytics(context, "s0_thumbnail_download", video.getId());
                                return false;
                            }
                        });
                AnalyticsHelper.getInstance(context).sendFirebaseAnalytics(context, "s0_thumbnail_request", video.getId());
            }
            if (TextUtils.isEmpty(video.getSign())) {
                ((ItemViewHolder) holder).signView.setVisibility(View.GONE);
            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.signView.setVisibility(View.VISIBLE);
                // Signs are compared ignoring case. "new" clears compound drawables, so a recycled
                // view that showed "hot" loses its icon.
                if (video.getSign().equalsIgnoreCase("new")) {
                    itemViewHolder.signView.setText(R.string.newest);
                    itemViewHolder.signView.setBackground(context.getResources().getDrawable(R.drawable.bg_round_video_item_new));
                    itemViewHolder.signView.setCompoundDrawables(null,null,null,null);
                } else if (video.getSign().equalsIgnoreCase("hot")) {
                    itemViewHolder.signView.setText(R.string.hottest);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_hot);
                    // setCompoundDrawables draws the drawable within its own bounds, so they are
                    // set to its intrinsic size first.
                    drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                    itemViewHolder.signView.setCompoundDrawables(drawable,null,null,null);
                    itemViewHolder.signView.setBackground(context.getResources().getDrawable(R.drawable.bg_round_video_item_hot));
                    itemViewHolder.signView.setCompoundDrawablePadding(DensityUtils2.dp2px(3));
                }
            }
            ((ItemViewHolder) holder).applyCountView.setText(String.valueOf(video.getDownload_count()));
            ((ItemViewHolder) holder).selectView.setVisibility(video.isSelected() ? View.VISIBLE : View.GONE);

            DownloadButton downloadButton;
            // The button for this id is looked up again on every bind, and created and stored only
            // the first time.
            if (downloadButtons.containsKey(videos.get(position).getId())) {
                downloadButton = downloadButtons.get(videos.get(position).getId());
            } else {
                downloadButton = new DownloadButton(context);
                downloadButtons.put(videos.get(position).getId(), downloadButton);
            }
            // Updated on every bind, so a reused button shows the current video object.
            downloadButton.setCaller(videos.get(position));
            // The callback is created once per id. Each callback looks the video up again by its
            // id, as later binds (a refresh, a new page) put new objects at other positions.
            DownloadTaskListener downloadCallback;
            if (downloadCallbacks.containsKey(videos.get(position).getId())) {
                downloadCallback = downloadCallbacks.get(videos.get(position).getId());
            } else {
                DownloadButton finalDownloadButton = downloadButton;
                downloadCallback = new DownloadTaskListener() {

                    // Set by onConnect and 0 until then. There is one listener per id, so a
                    // restarted download overwrites it.
                    private long connectTime;

                    // indexOf matches by equals. When no equal video is in the list, the video
                    // captured at creation is used.
                    private Video current() {
                        int index = videos.indexOf(video);
                        return index >= 0 ? videos.get(index) : video;
                    }

                    @Override
                    public void onStart(DownloadTask task, final int startPoint) {
                        // Restores the progress already stored on the video, so a restarted task
                        // resumes the bar where it was.
                        finalDownloadButton.setProgress(current().getProgress());
                    }

                    @Override
                    public void onProgress(final int progress) {
                        Video video = current();
                        // Progress is kept on the video as well as on the button, so onStart can
                        // restore it later.
                        video.setProgress(progress);
                        finalDownloadButton.setProgress(video.getProgress());
                    }

                    @Override
                    public void onFinish(final String path) {
                        Video video = current();
                        // Progress 100 makes startDownload return early from now on. Status and
                        // task id go back to 0.
                        video.setProgress(100);
                        finalDownloadButton.setProgress(video.getProgress());
                        video.setDownloadStatus(0);
                        video.setTaskId(0);
                        video.setVideoPath(path);

                        Bundle bundle = new Bundle();
                        bundle.putString("id", video.getId());
                        int time;
                        // Whole seconds since onConnect, truncated: connecting at 10000ms and
                        // finishing at 13500ms gives 3. If onConnect never ran, the time is 0.
                        if (connectTime != 0)
                            time = (int) ((System.currentTimeMillis() - connectTime) / 1000);
                        else
                            time = 0;
                        bundle.putInt("time", time);
                        AnalyticsHelper.getInstance(context).sendAnalytics(context, "preview_video_downloadsuccess", bundle);

                        // Audio extraction runs off the calling thread, and only on API 18
                        // (JELLY_BEAN_MR2) and up.
                        if (MediaUtils.needsAudioExtraction(video)) {
                            ThreadUtils.runOnAsyncThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                        MediaUtils.extractAudio(new File(path));
                                    }
                                }
                            });
                        }
                        // Runs after the video fields are updated, so anything the button reads
                        // from the video during its animation sees the finished state.
                        finalDownloadButton.afterAnim();
                    }

                    @Override
                    public void onPaused() {
                        // This and the next two callbacks report the id of the video captured when
                        // the listener was created.
                        AnalyticsHelper.getInstance(context).sendFirebaseAnalytics(context, "preview_video_pause", video.getId());
                    }

                    @Override
                    public void onFailure(String message) {
                        AnalyticsHelper.getInstance(context).sendFirebaseAnalytics(context, "preview_video_fault", video.getId());
                    }

                    @Override
                    public void onConnect() {
                        AnalyticsHelper.getInstance(context).sendFirebaseAnalytics(context, "preview_video_download", video.getId());
                        connectTime = System.currentTimeMillis();
                    }
                };
                // Stored under the same id as the button, so the pair always belongs together.
                downloadCallbacks.put(videos.get(position).getId(), downloadCallback);
            }
            // Copied into an effectively final local for the anonymous listeners below.
            DownloadTaskListener callback = downloadCallback;
            // Replaced on every bind, so a tap acts on this bind's video and position.
            downloadButton.setProgressClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the cached per-id listener, so a task's events reach this id's button
                    // even after the item was rebound elsewhere.
                    startDownload(video, callback);
                    AnalyticsHelper.getInstance(context).sendFirebaseAnalytics(context, "d0_videostore_downloadvideo", video.getId());
                }
            }, position);
            // Also calls startDownload. Once progress is 100, the early return there keeps a
            // finished video from starting again.
            downloadButton.setProgressFinishListener(new CircleProgressBar.OnFinishedListener() {
                @Override
                public void finished() {
                    startDownload(video, callback);
                }
            });
            DownloadButton finalDownloadButton1 = downloadButton;
            downloadButton.setDialogClickListener(new ApplyVideoDialog.ClickListener() {
                @Override
                public void onVideoClick() {
                    AnalyticsHelper.getInstance(context).sendFirebaseAnalytics(context, "d0_videostore_applyvideo", video.getId());
                    // Counts as applied only if a listener exists and returns true. Only then is
                    // the video marked selected, the button set to status 5, and
                    // "action_apply_caller" broadcast with the video. The audio flag is set
                    // first: a listener that keeps the video for later keeps it without sound.
                    video.setAudio(false);
                    // No listener, or false from it, leaves the video, button and broadcast
                    // untouched. position is the one captured at bind time.
                    boolean apply = applyListener != null && applyListener.apply(position, video);
                    if (apply) {
                        video.setSelected(true);
                        video.setAudio(false);
                        finalDownloadButton1.setStatus(5);
                        final Intent intent = new Intent("action_apply_caller");
                        final Bundle data = new Bundle();
                        data.putParcelable("video", video);
                        intent.putExtras(data);

                        // Sends the video as a Parcelable under the key "video".
                        context.sendBroadcast(intent);
                    }
                }

                @Override
                public void onVideoAndMusicClick() {
                    AnalyticsHelper.getInstance(context).sendFirebaseAnalytics(context, "d0_videostore_applyvideomusic", video.getId());
                    // The audio flag is set before apply, so the listener sees true.
                    video.setAudio(true);
                    boolean apply = applyListener != null && applyListener.apply(position, video);
                    if (apply) {
                        video.setSelected(true);
                        video.setAudio(true);
                        finalDownloadButton1.setStatus(5);
                        final Intent intent = new Intent("action_apply_caller");
                        // putExtra stores the same "video" key as the Bundle path above, so a
                        // receiver reads both actions the same way.
                        intent.putExtra("video", video);

                        context.sendBroadcast(intent);
                    }
                }
            });
            // A cached button may still sit in the item it was last placed in; this item's
            // container may hold the button of the video it showed before.
            ViewGroup parent = (ViewGroup) downloadButton.getParent();
            if (parent != null) {
                parent.removeView(downloadButton);
            }
            ((ItemViewHolder) holder).downloadContainer.removeAllViews();
            ((ItemViewHolder) holder).downloadContainer.addView(downloadButton);
        }
    }

    private void handleItemClick(RecyclerView.ViewHolder holder, View view) {
        // The position is read at tap time, so an item that moved since binding reports where it
        // is now.
        int position = holder.getLayoutPosition();
        clickListener.onItemClick(holder.itemView, position, videos.get(position));
    }

    private void setItemHeight(RecyclerView.ViewHolder holder, int height) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Converts dp to pixels. It relies on layout params set when the item was inflated with
        // its parent.
        lp.height = DensityUtils2.dp2px(height);
        holder.itemView.setLayoutParams(lp);
    }

    /**
     * Local videos never download, nor do finished ones (progress 100, status back at 0). Only
     * status 0 or 1 starts a task, which marks the video as 1 and stores the returned task id.
     * Any other status is ignored.
     */
    private void startDownload(final Video video, DownloadTaskListener callback) {
        if (video.getLocal() == 1 || video.getProgress() >= 100) {
            return;
        }
        switch (video.getDownloadStatus()) {
            case 0:
            case 1:
                video.setDownloadStatus(1);
                // The per-id listener goes with the task, so events for this video reach its
                // cached button.
                int taskId = DownloadManager.getInstance().download(VideoFile.video2File(video), callback);
                video.setTaskId(taskId);
                break;
        }
    }

    /**
     * Looks up the item's views once, so binds reuse them.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView previewView;
        TextView signView;
        ImageView selectView;
        TextView applyCountView;
        FrameLayout downloadContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.item_iv_preview);
            signView = itemView.findViewById(R.id.img_sign_tag);
            selectView = itemView.findViewById(R.id.img_select_tag);
            applyCountView = itemView.findViewById(R.id.tv_apply_count);
            downloadContainer = itemView.findViewById(R.id.fl_download);
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.frame_ad);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Video video);
    }

    /**
     * Returns whether the video was applied. On false, the adapter leaves the video unselected and
     * sends no broadcast.
     */
    public interface OnItemApplyListener {
        boolean apply(int position, Video video);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

}
