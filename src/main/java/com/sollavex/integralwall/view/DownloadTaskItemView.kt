/*
 * A RelativeLayout row that inflates a task layout and binds a WallDownloadData to an icon, title,
 * reward text and a clickable status area. The label, background and text color of the status area
 * follow an integer state. setWallDownloadData copies the record's state and progress into local
 * fields, then updateContent runs updateStatusView and refreshProgress and loads the icon by ad
 * type. setProgress and setTaskState write new values into both the view fields and the bound
 * record. Clicks on the status area go to the listener from setItemListener, after a toast when
 * the UaStatus from setProgressUa shows its limit reached.
 */
package com.sollavex.integralwall.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.call.util.AppIconTransformation
import app.call.util.ImageLoader
import app.call.util.ToastUtils
import com.billion.yishow.R
import com.sollavex.integralwall.data.UaStatus
import com.sollavex.integralwall.data.WallDownloadData
import com.sollavex.integralwall.data.WallDownloadData.Companion.AD_TYPE_TAO_BUYBUY
import com.sollavex.integralwall.data.WallDownloadData.Companion.AD_TYPE_WAPS
import java.io.File

class DownloadTaskItemView : RelativeLayout {

    private var wallDownloadData: WallDownloadData? = null
    private var iconView: ImageView? = null
    private var titleView: TextView? = null
    private var rewardView: TextView? = null
    private var progressTextView: TextView? = null
    private var progressView: WallDownProgressView? = null
    private var progressLayout: View? = null
    /**
     * Local copies that updateStatusView and getProgressText read; state uses the codes below,
     * with 4 also showing the open-envelope label.
     */
    private var progress: Float = 0.0f
    private var state: Int = 0
    private var itemListener: OnTaskClickListener? = null
    private var progressUa: UaStatus? = null

    /**
     * Unlike setWallDownloadData, this setter only swaps the record; it neither copies state and
     * progress nor refreshes any child view.
     */
    var mData: WallDownloadData?
        get() = wallDownloadData
        set(listData) {
            this.wallDownloadData = listData
        }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        // Inflated with no parent, so the layout params are set by hand before addView attaches
        // it.
        val view = LayoutInflater.from(context).inflate(R.layout.down_task_item_view, null, false)
        iconView = view.findViewById(R.id.ic_task)
        titleView = view.findViewById(R.id.text_task_title)
        rewardView = view.findViewById(R.id.text_task_reward)
        progressLayout = view.findViewById(R.id.progress_layout)
        progressTextView = view.findViewById(R.id.task_progress_text)
        progressView = view.findViewById(R.id.progress_view)
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        progressLayout!!.setOnClickListener {
            // Clicks do nothing without a listener or while state is 1, the progress display.
            if (itemListener != null && state != 1) {
                val ua = progressUa
                // For example, downloadLimit 3 and usedNum 3 shows the toast, yet the listener is
                // still called after it.
                if (ua != null && ua.downloadLimit <= ua.usedNum) {
                    ToastUtils.showShort(context, R.string.task_accomplish)
                }
                itemListener?.onTaskClick(this@DownloadTaskItemView)
            }
        }
        addView(view)
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        wallDownloadData?.progress = progress
        refreshProgress()
        // toInt truncates, so 99.9 does not count; at 100 only the record's state becomes 2, while
        // this.state, which updateStatusView reads, keeps its value.
        if (progress.toInt() == 100) {
            this.wallDownloadData?.state = 2
            updateStatusView()
        }
    }

    private fun refreshProgress() {
        // Reads the record's state, not this.state: 1 updates both bar and percentage text, 0 only
        // the bar, and any other state or a null record changes nothing.
        if (wallDownloadData != null && 1 == wallDownloadData!!.state) {
            progressView!!.setProgress(progress)
            progressTextView!!.text = getProgressText()
        } else if (wallDownloadData != null && wallDownloadData!!.state == 0) {
            progressView!!.setProgress(progress)
        }
    }

    //0 未领取 1 进度展示 2-未安装 3 未打开
    fun setTaskState(state: Int) {
        // Any state other than 0 or 1 forces progress to 100 first; refreshProgress still sees the
        // record's old state here, so the bar only moves if that was 0 or 1.
        if (state != 0 && state != 1) {
            progress = 100f
            wallDownloadData?.progress = progress
            refreshProgress()
        }
        wallDownloadData?.state = state
        this.state = state
        updateStatusView()
    }

    fun setWallDownloadData(wallDownloadData: WallDownloadData?) {
        this.wallDownloadData = wallDownloadData
        // A null record keeps the previous state and progress and only hides the children,
        // skipping updateContent.
        if (this.wallDownloadData != null) {
            this.state = this.wallDownloadData!!.state
            this.progress = this.wallDownloadData!!.progress
        }
        if (wallDownloadData == null) {
            iconView?.visibility = View.GONE
            titleView?.visibility = View.GONE
            rewardView?.visibility = View.GONE
            progressTextView?.visibility = View.GONE
            progressView?.visibility = View.GONE
            progressLayout?.visibility = View.GONE
        } else {
            iconView?.visibility = View.VISIBLE
            titleView?.visibility = View.VISIBLE
            rewardView?.visibility = View.VISIBLE
            progressTextView?.visibility = View.VISIBLE
            progressView?.visibility = View.VISIBLE
            progressLayout?.visibility = View.VISIBLE
            updateContent()
        }
    }

    private fun updateContent() {
        updateStatusView()
        refreshProgress()
        // WAPS icons are local file paths and load only when non-empty; TAO_BUYBUY icons come from
        // getIconRes with the package name; other types pass appIcon as it is.
        if (wallDownloadData != null && wallDownloadData!!.adType == AD_TYPE_WAPS) {
            val icon = wallDownloadData?.appIcon
            if (!TextUtils.isEmpty(icon)) {
                ImageLoader.display(context, iconView!!, File(icon!!), AppIconTransformation(context))
            }
        } else {
            if (wallDownloadData != null && wallDownloadData!!.adType == AD_TYPE_TAO_BUYBUY) {
                ImageLoader.display(context, iconView!!, wallDownloadData!!.getIconRes(wallDownloadData!!.appPackName), AppIconTransformation(context))
            } else
                ImageLoader.display(context, iconView!!, wallDownloadData?.appIcon, AppIconTransformation(context))
        }
        rewardView?.text = wallDownloadData?.reward
        titleView?.text = wallDownloadData?.appName
    }

    private fun updateStatusView() {
        var text: CharSequence = ""
        // For a state outside 0 to 4 these defaults stay: empty text, text color unchanged, and
        // setBackgroundResource(0) clears the background.
        var backRes = 0
        var color = 0
        when (state) {
            0, 4 -> {
                text = if (state == 4) context.getText(R.string.open_red_envelope)
                else context.getText(R.string.receive_red_envelopes)
                backRes = R.drawable.bg_shape_task_undo
                color = context.resources.getColor(R.color.down_red_envelope)
            }
            1 -> {
                text = getProgressText()
                backRes = R.drawable.bg_shape_task_progress
                color = context.resources.getColor(R.color.bg_red_envelope_yellow)
            }
            2 -> {
                text = context.getText(R.string.install)
                backRes = R.drawable.bg_shape_task_undo
                color = context.resources.getColor(R.color.down_red_envelope)
            }
            3 -> {
                text = context.getText(R.string.open)
                backRes = R.drawable.bg_shape_task_progress
                color = context.resources.getColor(R.color.bg_red_envelope_yellow)
            }
        }
        progressTextView?.text = text
        if (color != 0) {
            progressTextView?.setTextColor(color)
        }
        progressLayout?.setBackgroundResource(backRes)
    }

    private fun getProgressText(): String {
        // Truncates rather than rounds, so 42.7 shows as "42%".
        return progress.toInt().toString() + "%"
    }

    fun setItemListener(itemListener: OnTaskClickListener) {
        this.itemListener = itemListener
    }

    fun setProgressUa(result: UaStatus) {
        // Only stored here; the click handler reads downloadLimit and usedNum from it.
        progressUa = result
    }

    interface OnTaskClickListener {
        fun onTaskClick(view: DownloadTaskItemView)
    }

    companion object

}
