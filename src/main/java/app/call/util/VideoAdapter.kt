/*
 * Binds a list of Video records to VideoItemView rows in a RecyclerView, giving each new row its
 * own CallerDetailPresenter. A guide can be shown on the first row, but the flag is cleared after
 * the first bind of any position.
 */
package app.call.util

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.torreza.callerid.view.VideoItemView
import com.sollavex.global.table.Video

class VideoAdapter(private val context: Context, videoList: List<Video>, private var isNeedGuide: Boolean) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {
    private val videos = videoList

    class VideoViewHolder(itemView: VideoItemView) : RecyclerView.ViewHolder(itemView) {
        val mItemView = itemView

        init {
            mItemView.initViewId()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = VideoItemView(context)
        view.setPresenter(CallerDetailPresenter())
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun onBindViewHolder(viewHolder: VideoViewHolder, position: Int) {
        // The guide is passed only for position 0 and only on the first bind. If the first bind is
        // not position 0, no row gets it, and a later rebind of row 0 passes false.
        viewHolder.mItemView.setVideo(videos[position], isNeedGuide && position == 0)
        isNeedGuide = false
    }

}
