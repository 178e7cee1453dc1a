/*
 * Pairs the presenter and view interfaces of the download wall screen. The view receives its
 * WallPresenter through BaseView. The presenter answers requests through the view callbacks, and
 * in WallDownloadPresenter a null result stands for a failed request.
 */
package app.call.util

import android.app.Activity
import com.sollavex.integralwall.data.TaskProgressResult
import com.sollavex.integralwall.data.TrackingResult
import com.sollavex.integralwall.data.WallDownloadData

class WallContract {
    interface WallPresenter {
        fun downloadApp(mData: WallDownloadData, activity: Activity)
        fun getDownloadProgress()
        fun openEnvelope(mData: WallDownloadData)
        fun refreshData()
        fun getTaskData()
    }

    interface WallView : BaseView<WallPresenter> {
        fun onGetProgress(result: TaskProgressResult?)
        fun onOpenEnvelope(mData: WallDownloadData?, result: TrackingResult?)
        fun onDataBack()
        fun onLoadFinished(mData: WallDownloadData)
    }
}
