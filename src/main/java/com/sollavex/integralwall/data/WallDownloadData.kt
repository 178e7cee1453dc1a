/*
 * Holds one app-download entry: its ad source, download state and progress, and app details. It
 * also turns these into the local file path of the downloaded package. Two entries count as equal
 * when they share an ad source and either a package name or an ad id, and the way the file path is
 * built depends on the ad source.
 */
package com.sollavex.integralwall.data

import android.graphics.Bitmap
import android.text.TextUtils
import app.call.util.VideoStorage
import com.billion.yishow.R
import com.sollavex.global.GlobalApplication
import java.io.File

class WallDownloadData {

    companion object {
        const val AD_TYPE_WAPS = 0 // 万普广告
        const val AD_TYPE_DIANJOY = 1 // 点乐广告
        /**
         * Type 2 has no case of its own in getPath, so its entries use the stored downloadPath.
         */
        const val AD_TYPE_TAO_BUYBUY = 2
    }

    var adType: Int = 0 // 0万普,1点乐

    var state: Int = 0
    var progress: Float = 0f
    /**
     * This default is read from string resources each time an instance is created, so
     * GlobalApplication must be set up before any entry is built.
     */
    var reward: String = GlobalApplication.get().getString(R.string.download_reward)

    var appPackName: String = ""
    var appAdId: String = ""
    var appName: String = ""
    var appIcon: String = ""
    var appBitmap: Bitmap? = null
    var size: String = ""
    var download_url: String = ""
    var downloadPath: String = ""

    override fun equals(other: Any?): Boolean {
        if (other is WallDownloadData) {
            // For example, two type 0 entries with different package names but the same appAdId
            // "7" are equal. When appAdId is empty, only the package names decide. Entries with
            // different adType never match here.
            if (adType == other.adType && (appPackName.equals(other.appPackName) || !TextUtils.isEmpty(appAdId) && appAdId.equals(other.appAdId))) {
                return true
            }
        }
        // This falls back to Any.equals, which is identity.
        return super.equals(other)
    }

    fun getIconRes(appPackName: String): Int {
        var res = 0
        // A drawable is returned for this one package name only; any other name gives 0, meaning
        // no bundled icon.
        if ("com.lefeigo.nicestore" == appPackName) {
            res = R.drawable.ic_tao_buybuy
        }
        return res
    }

    /**
     * WAPS files are named after appName and DIANJOY files after appPackName, with ".apk" added
     * unless the name already contains it. For example, appName "Foo" gives the file "Foo.apk" in
     * the download dir. Other types use downloadPath as stored.
     */
    fun getPath(): String {
        var path = ""
        when (adType) {
            AD_TYPE_WAPS -> {
                path = File(VideoStorage.getWallDownloadDir(), if (appName.contains(".apk")) appName else "$appName.apk").absolutePath
            }
            AD_TYPE_DIANJOY -> {
                path = File(VideoStorage.getWallDownloadDir(), if (appPackName.contains(".apk")) appPackName else "$appPackName.apk").absolutePath
            }
            else -> {
                path = downloadPath
            }
        }
        return path
    }

    override fun toString(): String {
        return "WallDownloadData(adType=$adType, state=$state, progress=$progress, reward='$reward', appPackName='$appPackName', appAdId='$appAdId', appName='$appName', appIcon='$appIcon', appBitmap=$appBitmap, size='$size', download_url='$download_url', downloadPath='$downloadPath')"
    }


}
