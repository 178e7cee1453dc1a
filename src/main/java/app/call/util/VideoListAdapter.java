/*
 * Shows Video items as RecyclerView cards, each with a preview image, a progress ring, a download
 * icon and a delete control. A full bind sets all of these from the item and the editing flag,
 * while a bind whose first payload is an EditPayload refreshes only progress and the download
 * icon. setEditing switches delete mode and rebinds every row. Clicks go through two shared
 * listeners that read the Video from the view's tag and pass it to OnVideoActionListener; item
 * clicks are dropped while editing.
 */
package app.call.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.billion.yishow.R;
import com.torreza.callerid.view.ProgressView;
import com.sollavex.global.table.Video;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * Stored as passed in. Binds index into this list, so the caller's changes appear here once
     * the adapter is notified.
     */
    private List<Video> videos;
    private OnVideoActionListener listener;
    private boolean editing;


    public VideoListAdapter(Context context, List<Video> videos, OnVideoActionListener listener){
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.share_video_item, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Video item = videos.get(position);
        VideoViewHolder viewHolder = (VideoViewHolder) holder;

        ImageLoader.display(context, viewHolder.preview, item.getPhoto_url(), R.drawable.shop_default_bg);
        // Progress 100 means complete, so the ring is hidden; any other value shows it with that
        // progress.
        if(item.getProgress() == 100){
            viewHolder.progressView.setVisibility(View.GONE);
        }else{
            viewHolder.progressView.setVisibility(View.VISIBLE);
            // A 20 dp radius, converted to pixels for the current screen density.
            viewHolder.progressView.setRadius(DensityUtils2.dp2px(20.0F));
            viewHolder.progressView.setProgress(item.getProgress());
        }

        if(editing){
            viewHolder.editDeleteLayout.setVisibility(View.VISIBLE);
        }else{
            viewHolder.editDeleteLayout.setVisibility(View.GONE);
        }

        // The download icon shows only outside editing mode and when the download status is -1.
        if(!editing && item.getDownloadStatus() == -1){
            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.downloadIcon.setVisibility(View.GONE);
        }

        // The item travels in each view's tag, so the shared click listeners can find it without
        // looking up a position.
        viewHolder.deleteIcon.setTag(item);
        viewHolder.deleteIcon.setOnClickListener(deleteClickListener);
        viewHolder.itemView.setTag(item);
        viewHolder.itemView.setOnClickListener(itemClickListener);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        Logger.d(TAG, "onBindViewHolder:" + payloads.toString());
        // A bind with no payload falls back to a full bind.
        if (payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else{
            // Only the first payload is looked at. Any payload that is not an EditPayload changes
            // nothing in the row.
            if(payloads.get(0) instanceof EditPayload
                    && holder instanceof VideoViewHolder) {
                VideoViewHolder viewHolder = (VideoViewHolder) holder;
                Video item = videos.get(position);
                if(item.getProgress() == 100){
                    viewHolder.progressView.setVisibility(View.GONE);
                }else{
                    viewHolder.progressView.setVisibility(View.VISIBLE);
                    viewHolder.progressView.setRadius(DensityUtils2.dp2px(20.0F));
                    viewHolder.progressView.setProgress(item.getProgress());
                    // The download icon is updated only inside this unfinished branch. At progress
                    // 100 it keeps whatever visibility it had before.
                    if(editing || item.getDownloadStatus() != -1){
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                    }else{
                        viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setEditing(boolean editing){
        this.editing = editing;
        // The full rebind carries no payload, so every row redraws its delete layout and download
        // icon for the new mode.
        notifyDataSetChanged();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder{

        ImageView preview;
        ProgressView progressView;
        View editDeleteLayout;
        View deleteIcon;
        View downloadIcon;

        public VideoViewHolder(View v) {
            super(v);
            preview = v.findViewById(R.id.item_iv_preview);
            editDeleteLayout = v.findViewById(R.id.edit_delete_layout);
            deleteIcon = v.findViewById(R.id.delete_iv);
            progressView = v.findViewById(R.id.progress);
            downloadIcon = v.findViewById(R.id.item_iv_download);
        }
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getTag() == null){
                return;
            }
            if(view.getTag() instanceof Video) {
                listener.onDeleteClick((Video) view.getTag());
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // While editing, taps on a row are ignored, so only the delete control acts.
            if(view.getTag() == null || editing){
                return;
            }
            if(view.getTag() instanceof Video) {
                listener.onItemClick((Video) view.getTag());
            }
        }
    };

    public interface OnVideoActionListener {
        void onItemClick(Video video);
        void onDeleteClick(Video video);
    }

    /**
     * A marker type: onBindViewHolder checks only whether the payload is this type and never reads
     * its contents.
     */
    public static class EditPayload {

    }
}
