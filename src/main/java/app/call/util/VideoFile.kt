/*
 * Holds a video's remote URL and its local cache path. video2File fills both from a Video, names
 * the cached file after the URL's file name and leaves name null.
 */
package app.call.util

import com.sollavex.global.table.Video

import java.io.File

class VideoFile {

    var path: String? = null
    var url: String? = null
    var name: String? = null

    companion object {
        /**
         * The return type is nullable, but it always returns a new object.
         */
        @JvmStatic
        fun video2File(video: Video): VideoFile? {
            val file = VideoFile()
            file.url = video.video_url
            file.path = VideoStorage.VIDEO_CACHE + File.separator + FileUtils.getFileNameFromUrl(video.getVideo_url())
            return file
        }

    }
}
