/*
 * Shows a full-screen WebView game page chosen by the integer "game_type" intent extra and links
 * the page to native code through JavaScript bridges. Type 1 loads the turnTable task page with
 * RollerBridge exposed as "TurnTableActivity". That bridge can show an interstitial ad and then
 * hand the result back to the page through closeAdClick. Type 2 loads the crazy777 page with
 * BillionAppBridge exposed as "BillionApp". The type must be read before the WebView is built,
 * resume and pause drive the type 2 page's music, and onDestroy tears the WebView down.
 */
package com.sollavex.integralwall.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import app.call.util.AdListener
import app.call.util.AdViewFactory
import app.call.util.ApiUrls2
import app.call.util.AppConfig
import app.call.util.Logger
import app.call.util.StatParameter
import app.call.util.StatTracker
import app.call.util.WallSession
import com.billion.yishow.R
import com.sollavex.global.GlobalApplication
import com.sollavex.global.basic.BasicActivity
import com.sollavex.global.db.TaskDao

class LeWebViewActivity : BasicActivity() {
    private var webView: WebView? = null
    var mGameType: Int = 0
    var isPause: Boolean = false


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, which loads no URL, so setupWebView finishes the activity.
        readGameType()
        setContentView(R.layout.activity_webview)
        initViews()
    }

    /*  ----------基类方法初始重写--------------  **/
    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    private fun initViews() {
        setupWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView = WebView(this)
        if (AppConfig.inDebugMode()) {
            // This debugging switch applies to every WebView in the process, not just this one.
            WebView.setWebContentsDebuggingEnabled(true)
        }
        webView?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        // The WebView is created in code and added to web_layout rather than inflated from the
        // layout.
        findViewById<ViewGroup>(R.id.web_layout).addView(webView)
        webView?.let {
            it.settings.setSupportZoom(true)
            it.settings.builtInZoomControls = true
            it.settings.displayZoomControls = false
            it.settings.blockNetworkImage = false
            it.settings.javaScriptEnabled = true
            it.settings.textZoom = 100
            it.settings.javaScriptCanOpenWindowsAutomatically = true
            it.settings.mediaPlaybackRequiresUserGesture = false//设置自动播放媒体
            it.webChromeClient = WebChromeClient()
        }
        //加载数据
        var webUrl = ""
        // Type 1 loads the turnTable task's redirectUrl with the user token. Type 2 loads the
        // crazy777 page with token and uk. Any other type, or no stored user, leaves the URL empty.
        val user = WallSession.wallUser
        if (mGameType == 1 && user != null) {
            // Bridges are added before loadUrl so that the first page load can already see them.
            webView?.addJavascriptInterface(RollerBridge(this@LeWebViewActivity),
                    "TurnTableActivity")
            val taskDb = GlobalApplication.get().daoSession.taskDao.queryBuilder()
                    .where(TaskDao.Properties.Code.eq("turnTable")).list()
            val baseUrl = taskDb?.firstOrNull()?.redirectUrl
            webUrl = "$baseUrl?token=${user.token}"
        } else if (mGameType == 2 && user != null) {
            webUrl =
                    "${ApiUrls2.crazy777Url}?token=${user.token}&uk=${user.uk}"
        }
        // Every type except 1, including types that load nothing, gets BillionAppBridge, so the
        // two bridges are never exposed together.
        if (1 != mGameType) {
            webView?.addJavascriptInterface(BillionAppBridge(this@LeWebViewActivity),
                    "BillionApp")
        }
        // Only the part before '?' is logged, which keeps token and uk out of the log.
        Logger.d("LeWebViewActivity", "web url:${webUrl.substringBefore('?')}")
        if (TextUtils.isEmpty(webUrl)) {
            // An empty URL, from an unknown type or from no stored user, closes the activity at
            // once.
            finish()
        } else {
            webView?.loadUrl(webUrl)
        }
    }

    private fun readGameType() {
        mGameType = intent.getIntExtra("game_type", 0)
    }

    /** 广告关闭后通知页面处理中奖结果 */
    fun closeAdClick(obj: String, istrue: Boolean) {
        // Calls the page's handleWinning with both values as quoted string literals, so the
        // boolean arrives as the text 'true' or 'false'. Once onDestroy has cleared webView, this
        // call does nothing.
        webView?.loadUrl("javascript:handleWinning('$obj','$istrue')")
    }

    override fun onResume() {
        super.onResume()
        // Only the type 2 page is told to start and stop its background music.
        if (2 == mGameType) {
            webView?.loadUrl("javascript:bgMusicPlay()")
        }
        isPause = false
    }

    override fun onPause() {
        super.onPause()
        isPause = true
        if (2 == mGameType) {
            webView?.loadUrl("javascript:musicStop()")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back first walks the WebView history and closes the activity only when no history is
        // left. The key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            webView?.let {
                if (it.canGoBack()) {
                    it.goBack()
                } else {
                    finish()
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        if (webView != null) {
            // The WebView is emptied and destroyed before super.onDestroy. The field is then
            // nulled so that later safe calls such as closeAdClick do nothing.
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }
        super.onDestroy()
    }

    /**
     * Exposed to the type 1 page as TurnTableActivity. Its methods are called from JavaScript, and
     * most of them forward page events to StatTracker.
     */
    inner class RollerBridge(private val activity: LeWebViewActivity) {
        @JavascriptInterface
        fun backButtonClick() {
            this@LeWebViewActivity.finish()
        }

        /** 加载转盘插屏广告，关闭后通知页面  */
        @JavascriptInterface
        fun js2Android(obj: String) {
            StatTracker.event("ads_spin_request")
            // Requests ad kind 2 from AdViewFactory with this activity as host. The ad is then
            // tagged spin_Interstitial and loaded.
            val adl = AdViewFactory.getAdView(2,
                    activity, null, object : AdListener() {
                override fun onADClosed(isReward: Boolean) {
                    super.onADClosed(isReward)
                    // An empty JSON object from the page is passed on as an empty string. The page
                    // always receives true, whatever isReward says.
                    if (obj == "{}") {
                        this@LeWebViewActivity.closeAdClick("", true)
                    } else {
                        this@LeWebViewActivity.closeAdClick(obj, true)
                    }
                }

                override fun onADLoaded() {
                    super.onADLoaded()
                    // The fill, show and getcoin events are all logged when the ad loads, not when
                    // it is shown.
                    StatTracker.event("ads_spin_fill",
                            StatParameter("ads_spin_fill", "success"))
                    StatTracker.event("ads_spin_show")
                    StatTracker.event("ads_spin_getcoin")
                }

                override fun onADShow() {
                    super.onADShow()
                }

                override fun onNoAD() {
                    super.onNoAD()
                    // A missing ad is logged as fill overtime. closeAdClick is not called, so the
                    // page gets no handleWinning call.
                    StatTracker.event("ads_spin_fill",
                            StatParameter("ads_spin_fill", "overtime"))
                }

                override fun onADClicked() {
                    StatTracker.event("ads_spin_click")
                    super.onADClicked()
                }
            }, "AD_PLACEMENT_ID_PLACEHOLDER")
            adl.setPosition("spin_Interstitial")
            adl.loadAd()
        }

        @JavascriptInterface
        fun rollerTapEvent(count: String) {
            StatTracker.event("Roller_Tap",
                    StatParameter("Roller_Tap", count))
        }

        @JavascriptInterface
        fun rollerResultEvent(result: String) {
            StatTracker.event("Roller_Result",
                    StatParameter("Roller_Result", result))
        }

        @JavascriptInterface
        fun rollerPopUpWinEvent() {
            StatTracker.event("Roller_PopUpWin")
        }

        @JavascriptInterface
        fun rollerDoubleCoinEvent() {
            StatTracker.event("Roller_DoubleCoin")
            StatTracker.event("Dlg_DoubleCoin")
        }

        @JavascriptInterface
        fun rollerExtraRewardEvent(gold: String) {
            StatTracker.event("Roller_ExtraReward",
                    StatParameter("Roller_ExtraReward", gold))
        }
    }

    inner class BillionAppBridge(private val activity: LeWebViewActivity) {
        @JavascriptInterface
        fun backClick() {
            // The isFinishing check stops a repeated back call from the page from finishing the
            // activity twice.
            if (activity != null && !activity.isFinishing) {
                this@LeWebViewActivity.finish()
            }
        }

        @JavascriptInterface
        fun lotteryClick() {
            Logger.d("LeWebViewActivity", "lotteryClick:摇一摇")
            StatTracker.event("game_seven_start")
        }
    }

    companion object

}
