/*
 * Shows videos in a one-layout grid of previews, each with a new or hot tag, a selection mark and
 * a template cover drawn over it. The adapter keeps its own copy of the list, which only setData
 * replaces. refreshSelectCaller moves the selected mark and redraws just the two items that
 * changed. Taps go to the OnItemClickListener together with the tapped video.
 */
package app.call.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.billion.yishow.R;
import com.sollavex.global.table.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context                      context;
    private List<Video>                  videos    = new ArrayList<>();
    private VideoSelectAdapter.OnItemClickListener itemClickListener;
    private int                          itemWidth, itemHeight;

    public VideoSelectAdapter(Context context, List<Video> videos){
        this.context = context;
        this.videos.addAll(videos);
        final int screenWidth = DensityUtils2.getScreenWidth(this.context);
        // Two columns with 30dp taken off the screen width, and a height of 1.7 times the width.
        // For a 1080px screen where dp2px gives 90, items are 495 by 841px.
        itemWidth = (screenWidth - DensityUtils2.dp2px(context, 30)) / 2;
        itemHeight = (int) (itemWidth * 1.7);
    }

    /**
     * Copies the data, so later edits to the caller's list are not seen, and redraws every item.
     */
    public void setData(List<Video> data){
        this.videos.clear();
        this.videos.addAll(data);
        notifyDataSetChanged();
    }

    public void refreshSelectCaller(Video video){
        if(video == null)
            return;
        // For example, with [A selected, B, C] and video C, A is cleared, C is marked and items 0
        // and 2 are redrawn. Ads are skipped. If video is absent, only the old mark is cleared.
        int selectIndex = -1, willSelectIndex = -1;
        for(int i = 0; i < videos.size(); i++){
            if(videos.get(i).isIsad())
                continue;
            if(videos.get(i).equals(video)){
                willSelectIndex = i;
                if(selectIndex != -1)
                    break;
            }else{
                if(videos.get(i).isSelected())
                    selectIndex = i;
            }
        }

        if(selectIndex != -1){
            videos.get(selectIndex).setSelected(false);
            notifyItemChanged(selectIndex);
        }
        if(willSelectIndex != -1){
            videos.get(willSelectIndex).setSelected(true);
            notifyItemChanged(willSelectIndex);
        }
    }

    public void setOnItemClickListener(VideoSelectAdapter.OnItemClickListener listener){
        itemClickListener = listener;
    }

    @Override
    public int getItemCount(){
        // No spinner slot here, so the count is exactly the list size.
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_common_video, parent, false);
        return new VideoSelectAdapter.VideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position){
        if(holder instanceof VideoViewHolder){
            if(itemClickListener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // This shadows the bound position with the one at tap time, so an item
                        // that moved since binding reports where it is now.
                        int position = holder.getLayoutPosition();
                        itemClickListener.onItemClick(holder.itemView, position, videos.get(position));
                    }
                });
            }
            Video video = videos.get(position);
            final VideoSelectAdapter.VideoViewHolder itemHolder = (VideoSelectAdapter.VideoViewHolder) holder;
            // Sets the preview's height to itemHeight, the same size the image is requested at.
            ViewGroup.LayoutParams lp = itemHolder.previewView.getLayoutParams();
            lp.height = itemHeight;
            ImageLoader.display(context, itemHolder.previewView, video.getPhoto_url(), itemWidth, itemHeight, R.drawable.shop_default_bg);
            if(TextUtils.isEmpty(video.getSign())){
                itemHolder.signView.setVisibility(View.GONE);
            }else{
                itemHolder.signView.setVisibility(View.VISIBLE);
                // Signs are compared ignoring case, and any other non-empty sign hides the tag.
                if(video.getSign().equalsIgnoreCase("new")){
                    itemHolder.signView.setImageResource(R.drawable.img_tag_new);
                }else if(video.getSign().equalsIgnoreCase("hot")){
                    itemHolder.signView.setImageResource(R.drawable.img_tag_hot);
                }else{
                    itemHolder.signView.setVisibility(View.GONE);
                }
            }
            if(video.isSelected()){
                itemHolder.selectView.setVisibility(View.VISIBLE);
            }else{
                itemHolder.selectView.setVisibility(View.GONE);
            }
            // The cover is applied on every bind, over the preview.
            TemplateUtils.setTemplateCover(context, itemHolder.coverView);
        }

    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position, Video video);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder{
        ImageView previewView;
        ImageView coverView;
        ImageView signView;
        ImageView selectView;

        public VideoViewHolder(View itemView){
            super(itemView);
            previewView = itemView.findViewById(R.id.item_iv_preview);
            coverView = itemView.findViewById(R.id.item_iv_cover);
            signView = itemView.findViewById(R.id.img_sign_tag);
            selectView = itemView.findViewById(R.id.img_select_tag);
        }
    }
}
