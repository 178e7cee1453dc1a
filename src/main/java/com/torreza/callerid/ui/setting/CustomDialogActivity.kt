/*
 * Takes copied text from the "clipboard_string" extra, trims it to a video link, parses it with
 * the task from VideoUrlUtils.parseTaskFor and, unless VideoDbHelper already has that url, asks
 * whether to download it. Confirming sends the parsed video on to MainActivity. A missing network,
 * a failed parse, a known url or the dialog's dismissal each finish the activity.
 */
package com.torreza.callerid.ui.setting

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils

import app.call.util.Logger
import app.call.util.NetworkUtils2
import app.call.util.ParseCallback
import app.call.util.StatTracker
import app.call.util.VideoDbHelper
import app.call.util.VideoUrlUtils

import com.billion.yishow.R
import com.torreza.callerid.MainActivity
import com.torreza.callerid.douyinshare.bean.ThirdVideo
import com.sollavex.integralwall.dialog.GuideDialog

class CustomDialogActivity : AppCompatActivity() {

  var guideDialog: GuideDialog? = null

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Logger.d(TAG, "onCreate")
    // Routing the launch intent through onNewIntent gives first launch and re-delivered intents
    // one path.
    onNewIntent(intent)
  }

  public override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    Logger.d(TAG, "onNewIntent")
    val copyContent = intent?.getStringExtra("clipboard_string")
    // Missing or empty text returns without finishing, so the activity stays open.
    if (TextUtils.isEmpty(copyContent)) {
      return
    }

    // guideDialog is assigned in showConfirmDialog and not reset in this file, so once a dialog
    // exists later intents stop here.
    if (guideDialog != null) {
      Logger.d(TAG, "dialog  is not null")
      return
    }

    Logger.d(TAG, "toShareConfirmDialog:$copyContent")
    val realUrl = VideoUrlUtils.stripUrl(copyContent)

    if (!NetworkUtils2.isConnected()) {
      finish()
      return
    }

    VideoUrlUtils.parseTaskFor(this, realUrl, object : ParseCallback {
      override fun parseSuccess(video: ThirdVideo?) {
        video?.let {
          if (VideoDbHelper.isExists(it.url)) {
            finish()
          } else {
            showConfirmDialog(it)
          }
        }
      }

      override fun parseFailed() {
        Logger.d(TAG, "parseFailed")
        finish()
      }
    })!!.execute(realUrl)

  }

  private fun showConfirmDialog(video: ThirdVideo) {
    val message = getString(R.string.confirm_down_share_link)
    val guideDialogParams = GuideDialog.GuideParams(
      message, 0, GuideDialog.GuideDialogEnum.DownloadApp
    )
    guideDialog = GuideDialog(this, guideDialogParams,
        object : GuideDialog.OnGuideButtonClickListener {
          override fun onGuideButtonClick(dialog: GuideDialog) {
            // The video travels as the "clipboard_thirdvideo" extra; dismiss then fires the
            // listener below, which finishes this activity.
            val intent = Intent(this@CustomDialogActivity, MainActivity::class.java)
            intent.putExtra("clipboard_thirdvideo", video)
            startActivity(intent)
            dialog.dismiss()
            StatTracker.event("settings_clipvideo_download")
          }
        })

    guideDialog?.apply {
      setOnDismissListener {
        finish()
      }
      ownerActivity = this@CustomDialogActivity
      setPositiveText(R.string.confirm)
      show()
      StatTracker.event("settings_clipvideo_checkdialog")
    }

  }

  companion object {
    private const val TAG = "CustomDialogActivity"
  }
}
