/*
 * Opens the feedback screen on click and records the About_FeedBack statistics event.
 */
package app.call.util

import android.view.View

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI

object FeedbackClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        FeedbackAPI.openFeedbackActivity()
        StatTracker.event("About_FeedBack")
    }
}
