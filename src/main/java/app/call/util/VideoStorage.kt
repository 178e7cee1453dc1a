/*
 * Resolves storage directories for downloaded media. getWallDownloadDir returns the public
 * Downloads directory only while external storage is mounted, and null otherwise. videoDir prefers
 * the app's external cache directory and falls back to a public directory named yishow, creating
 * it if absent.
 */
package app.call.util

import android.os.Environment
import com.sollavex.global.GlobalApplication
import java.io.File

object VideoStorage {
    private val videoCacheDir: String
    @JvmStatic
    fun getWallDownloadDir(): File? {
        var dir: File? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!dir.exists()) {
                dir.mkdir()
            }
        }
        return dir
    }

    @JvmStatic
    fun videoDir(): String? {
        var path: File?
        val globalApp = GlobalApplication.get()

        //获取应用私有的外部缓存目录
        path = globalApp.externalCacheDir
        if (path == null) {
            //获取系统公开路径
            path = Environment.getExternalStoragePublicDirectory("yishow")
            if (!path.exists()) {
                path.mkdir()
            }
            return path.absolutePath
        }
        return path.absolutePath
    }

    @JvmStatic
    val VIDEO_CACHE: String
        get() = videoCacheDir

    init {
        // VIDEO_CACHE is this path plus downloadVideos, and it is computed only once, at object
        // init.
        videoCacheDir = videoDir() + File.separator + "downloadVideos"
    }
}
