/*
 * Starts two kinds of ad load. A native ad hands its result to the caller's listener. A reward
 * video, once loaded, is stored in AdCache under the key "RewardVideo" so other code can pick it
 * up later. Both build the view with its listener first and only call loadAd afterwards.
 */
package app.call.util

import android.app.Activity
import android.widget.FrameLayout
import com.sollavex.global.GlobalApplication

object AdLoadUtil {

    @JvmStatic
    fun loadNativeExpressAd(listener: AdLoadListener?) {
        val context = GlobalApplication.get()
        val adContainer = FrameLayout(context)
        var adView: AdView? = null
        // adView is declared before the factory call so the anonymous listener can capture it.
        // Loading starts only at loadAd below, after the assignment.
        adView = AdViewFactory.getAdView(1, null, adContainer, object : AdListener() {
            override fun onADClicked() {
                super.onADClicked()
                listener?.onADClicked()
            }

            override fun onADLoaded() {
                super.onADLoaded()
                listener?.onAdLoaded(adView)
            }

            override fun onNoAD() {
                super.onNoAD()
                // No fill is reported through the same onAdLoaded method with null, so
                // implementers must handle a null view.
                listener?.onAdLoaded(null)
            }

        }, "YOUR_NATIVE_AD_ID")
        adView.setPosition("call_native")
        adView.loadAd()
    }

    @JvmStatic
    fun loadRewardAd(activity: Activity) {
        Logger.d("LoadAdUtil", "loadRewardAd")
        var adView: AdView? = null
        adView = TtRewardVideoAd(activity, object : AdListener() {
            override fun onADLoaded() {
                Logger.d("LoadAdUtil", "onADLoaded")
                super.onADLoaded()

                // The cache is written only on success. onNoAD leaves any earlier RewardVideo
                // entry untouched.
                AdCache.getInstance().addAdCacheView("RewardVideo", adView)
            }

            override fun onNoAD() {
                super.onNoAD()

                Logger.d("LoadAdUtil", "onNoAD")
            }

        }, "YOUR_REWARD_VIDEO_AD_ID", false)
        adView.loadAd()
    }

    /**
     * Only onAdLoaded must be implemented; click handling defaults to doing nothing.
     */
    abstract class AdLoadListener {

        abstract fun onAdLoaded(adView: AdView?)

        open fun onADClicked() {}

    }

}
