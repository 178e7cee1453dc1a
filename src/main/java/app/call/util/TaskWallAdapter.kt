/*
 * Binds a list of Task records to RecyclerView rows, choosing each row's title, subtitle, icon,
 * reward amount and action label from the task's code string. The adapter holds the list and its
 * update methods change it in place, setting extra or status on matching tasks and then notifying,
 * so the next bind reads the new values. A plain notify runs the full bind, while a
 * VideoCountPayload runs a partial bind that rewrites only the video countdown text. Taps on the
 * action or download button pass the task at the holder's current position to the listener.
 */
package app.call.util

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sollavex.global.table.Task
import com.sollavex.integralwall.view.MainTaskProgressView

class TaskWallAdapter(
        context: Context,
        tasks: List<Task>?,
        private var listener: app.call.util.TaskClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var context: Context? = context
    /**
     * A null list becomes an empty one, so getItemCount returns 0 instead of failing.
     */
    private var tasks: List<Task> = tasks ?: ArrayList<Task>()
    // Holder last bound at position 1
    var maskItemHolder: RecyclerView.ViewHolder? = null
        private set

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // Passing the parent with attach false gives the row the parent's layout params, and the
        // RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_wall_task, parent, false)
        return TaskViewHolder(view)
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    /**
     * Every field is picked by its own when block on the task code, and any unknown code falls
     * back to the turnTable resources and a reward of "10000".
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (position == 1) {
            maskItemHolder = holder
        }
        if (holder is TaskViewHolder) {
            holder.titleView!!.text = tasks[holder.adapterPosition].name
            holder.titleView.setText(
                    when (tasks[holder.adapterPosition].code) {
                "showPhoneNumber" -> R.string.wall_task_name_set_show
                "answerCall"      -> R.string.wall_task_name_answer_phone
                "kuaiShou"        -> R.string.wall_task_name_kuaishou
                "videoads"        -> R.string.wall_task_name_see_video
                "importVideo"     -> R.string.wall_task_name_import_video
                "download"        -> R.string.wall_task_name_download_app
                "turnTable"       -> R.string.wall_task_name_lucky
                "crazy_777"       -> R.string.wall_task_name_crazy_777
                else              -> R.string.wall_task_name_lucky
            })
            holder.iconView!!.setImageResource(
                    when (tasks[holder.adapterPosition].code) {
                "showPhoneNumber" -> R.drawable.ic_wall_task_set_yishow
                "importVideo" -> R.drawable.ic_wall_task_import_video
                "answerCall" -> R.drawable.ic_wall_task_answer_call
                "kuaiShou" -> R.drawable.ic_wall_task_kuaishou
                "videoads" -> R.drawable.ic_wall_task_see_video
                "download" -> R.drawable.ic_wall_task_download_app
                "turnTable" -> R.drawable.ic_wall_task_lucky
                "crazy_777" -> R.drawable.ic_crazy_777
                else -> R.drawable.ic_wall_task_lucky
            })
            holder.subtitleView!!.setText(
                    when (tasks[holder.adapterPosition].code) {
                "showPhoneNumber" -> R.string.wall_task_desc_set_yishow
                "answerCall" -> R.string.wall_task_desc_answer_call
                "videoads" -> R.string.wall_task_desc_see_video
                "importVideo" -> R.string.wall_task_desc_import_video
                "download" -> R.string.wall_task_desc_download_app
                "kuaiShou" -> R.string.wall_task_desc_kuaishou
                "turnTable" -> R.string.wall_task_desc_lucky
                "crazy_777" -> R.string.wall_task_desc_crazy_777
                else -> R.string.wall_task_desc_lucky
            })

            holder.rewardGoldView!!.text = getRewardAmount(tasks[holder.adapterPosition].code)
            // Holders are reused across tasks, so the progress bar is hidden and the action shown
            // on every bind; the kuaiShou branch below turns the progress back on when needed.
            holder.progressView!!.visibility = View.GONE
            holder.doView!!.visibility = View.VISIBLE
            holder.doView.setText(
                    when (tasks[holder.adapterPosition].code) {
                "showPhoneNumber" ->
                            if (tasks[holder.adapterPosition].status == 0)
                                R.string.wall_task_yi_show_done
                            else
                                R.string.wall_task_do_set_yishow
                "kuaiShou" -> {
                    getDoTextRes(tasks[holder.adapterPosition].status)
                }
                "answerCall" -> R.string.wall_task_do_answer_call
                "videoads" -> R.string.wall_task_do_see_video
                "importVideo" -> R.string.wall_task_do_import_video
                "download" -> R.string.wall_task_do_download_app
                "turnTable" -> R.string.wall_task_do_lucky
                "crazy_777" -> R.string.wall_task_do_crazy_77
                else -> R.string.wall_task_do_lucky
            })
            val task = tasks[holder.adapterPosition]
            // This second pass overwrites the labels set above for videoads and kuaiShou with live
            // state.
            when (task.code) {
                "videoads" -> {
                    // Once the wait is over the plain see-video label returns; before that, a
                    // runningDuring of 15000 passes 45000 ms to DateUtils.getMMss.
                    if (task.isOverRewardWatchVideoTime) {
                        holder.doView!!.text = context?.getString(R.string.wall_task_do_see_video)
                    } else {
                        // Countdown of the one-minute video wait
                        holder.doView!!.text = DateUtils.getMMss(60000L - task.runningDuring)
                    }
                }
                "kuaiShou" -> {
                    holder.progressView!!.visibility = View.VISIBLE
                    // The progress bar is shown only when extra is a TimeRecord; otherwise the
                    // label comes from the task status alone.
                    if (task.extra is TimeRecord) {
                        val timeRecord = task.extra as TimeRecord
                        if (timeRecord.isOverKuaishouTime) {
                            holder.progressView.visibility = View.GONE
                            holder.doView!!.text = context?.resources?.getText(R.string.wall_task_take_gold)
                        } else {
                            holder.progressView.visibility = View.VISIBLE
                            // Progress is a percentage of the over-time limit; for example, a
                            // timestamp of 30 with a limit of 120 gives 30 * 100 / 120 = 25.
                            holder.progressView.setProgress((timeRecord.timestamp * 100 / TopAppTimeTracker.getTopAppOverTime()).toFloat())
                        }
                    } else {
                        holder.progressView.visibility = View.GONE
                        holder.doView!!.visibility = View.VISIBLE
                        holder.doView.text = context?.resources?.getText(getDoTextRes(tasks[holder.adapterPosition].status))
                    }

                }
            }

            // Download rows swap the action view for doDownloadView and use red envelope styling,
            // and the else branch restores the default styling, since one holder can show a
            // download row and then another kind of row.
            if ("download" == task.code) {
                holder.doView!!.visibility = View.GONE
                holder.doDownloadView!!.visibility = View.VISIBLE
                holder.doDownloadView.setOnClickListener { listener?.onTaskClick(tasks[holder.adapterPosition]) }
                holder.goldTipsLayout!!.background = context?.getDrawable(R.drawable.bg_shape_gold_tips_red_envelope)
                holder.goldTipsIc!!.setImageResource(R.drawable.ic_tips_envelopes)
                holder.rewardGoldView!!.setTextColor(context?.resources!!.getColor(R.color.task_item_color_red));
            } else {
                holder.doView!!.visibility = View.VISIBLE
                holder.doDownloadView!!.visibility = View.GONE
                holder.goldTipsLayout!!.background = context?.getDrawable(R.drawable.bg_shape_gold_tips)
                holder.goldTipsIc!!.setImageResource(R.drawable.ic_species)
                holder.rewardGoldView!!.setTextColor(context?.resources!!.getColor(R.color.task_item_color_default));
            }

            // The task is looked up from the holder's position when the tap happens, not when the
            // row was bound; a row between a change and the next layout has none yet.
            holder.doView.setOnClickListener {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) listener?.onTaskClick(tasks[holder.adapterPosition])
            }
        }
    }

    /**
     * Fixed reward text per code, shown in rewardGoldView.
     */
    private fun getRewardAmount(code: String): String {
        return when (code) {
            "showPhoneNumber" -> "1000"
            "answerCall" -> "10000"
            "videoads" -> "6000"
            "importVideo" -> "4000"
            "download" -> "10000"
            "kuaiShou" -> "5000"
            "turnTable" -> "10000"
            "crazy_777" -> "88888"
            else -> "10000"
        }
    }

    /**
     * With no payloads this is the full bind. Otherwise only the first payload is checked, and
     * only a VideoCountPayload on a TaskViewHolder changes anything: the action text, by the same
     * countdown rule as the full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val task = tasks[holder.adapterPosition]
            if (payloads[0] is VideoCountPayload) {
                if (holder is TaskViewHolder) {
                    if (task.isOverRewardWatchVideoTime) {
                        holder.doView!!.text = context?.getString(R.string.wall_task_do_see_video)
                    } else {
                        holder.doView!!.text = DateUtils.getMMss(60000L - task.runningDuring)
                    }
                }
            }
        }
    }

    /**
     * Maps a kuaiShou status to its action label: 0 means take gold, 3 means open, and 1, 2 or any
     * other value means do the task.
     */
    private fun getDoTextRes(status: Int): Int {
        return when (status) {
            0 -> R.string.wall_task_take_gold
            1 -> R.string.wall_task_do_kuaishou
            2 -> R.string.wall_task_do_kuaishou
            3 -> R.string.wall_task_to_open_kuaishou
            else -> R.string.wall_task_do_kuaishou
        }

    }


    /**
     * For every kuaiShou task this stores extra and sets status 2 when extra is null, 0 when its
     * time is over, or 1 otherwise, then redraws that row. For example, an over-time record gives
     * status 0, so the row shows the take-gold label and hides the progress bar.
     */
    fun updateKuaishouTask(extra: TimeRecord?) {
        val size = tasks.size
        for (i in 0 until size) {
            if (tasks[i].code == "kuaiShou") {
                tasks[i].extra = extra
                tasks[i].status = 2
                if (extra != null) {
                    if (extra.isOverKuaishouTime) {
                        tasks[i].status = 0
                    } else {
                        tasks[i].status = 1
                    }
                }
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Sets the status of every kuaiShou task and redraws each of those rows; extra is left as it
     * is.
     */
    fun updateKuaishouTaskStatus(status: Int) {
        val size = tasks.size
        for (i in 0 until size) {
            if (tasks[i].code == "kuaiShou") {
                tasks[i].status = status
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Sets the status of every task whose code matches, redrawing the whole list for each match.
     */
    fun updateTaskStatus(status: Int, code: String) {
        val size = tasks.size
        for (i in 0 until size) {
            if (tasks[i].code == code) {
                tasks[i].status = status
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Full rebind of one row, so every label and view state is chosen again.
     */
    fun updateItem(item: Int) {
        notifyItemChanged(item)
    }

    /**
     * The payload routes the refresh to the partial bind, which touches only the action text, so
     * the row is not fully rebound on each countdown tick.
     */
    fun updateSeeVideoCount(item: Int) {
        notifyItemChanged(item, VideoCountPayload())
    }

    // Payload that refreshes only the video countdown text
    internal inner class VideoCountPayload

    /**
     * Same full rebind of one row as updateItem.
     */
    fun updateDuring(item: Int) {
        notifyItemChanged(item)
    }

    companion object

    /**
     * Looks up the child views of layout_wall_task once when the holder is made, so binds set them
     * without searching the view tree again.
     */
    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var iconView: ImageView = itemView.findViewById(R.id.wall_task_icon)

        var titleView: TextView = itemView.findViewById(R.id.wall_task_title)

        var subtitleView: TextView = itemView.findViewById(R.id.wall_task_subtitle)

        var doView: TextView = itemView.findViewById(R.id.wall_task_do)

        var doDownloadView: TextView = itemView.findViewById(R.id.wall_task_download_app)

        var goldTipsLayout: View = itemView.findViewById(R.id.gold_tips_layout)

        var goldTipsIc: ImageView = itemView.findViewById(R.id.ic_gold)

        var progressView: MainTaskProgressView = itemView.findViewById(R.id.wall_task_progress)

        var rewardGoldView: TextView = itemView.findViewById(R.id.wall_gold_tips)


    }
}
