/*
 * Provides the selected call-screen video. getVideos parses the stored selection JSON, or builds a
 * bundled default video whose id comes from getDefaultVideoId when nothing is stored, and getVideo
 * returns the first entry.
 */
package app.call.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sollavex.global.table.Video;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoUtils {

    public static String getDefaultVideoId() {
        // The first call creates a 32-character hex id (a UUID without hyphens) and saves it, so
        // later calls return the same id.
        String videoId = AppPrefs.get().getString("default_video_id", "");
        if (TextUtils.isEmpty(videoId)) {
            videoId = UUID.randomUUID().toString().replace("-", "");
            AppPrefs.get().putString("default_video_id", videoId);
        }
        return videoId;
    }
     /**
      * getVideos always adds one element, so this returns that element.
      */
     @Nullable
     public static Video getVideo(Context context) {
         List<Video> videos = getVideos(context);
         return videos.isEmpty() ? null : videos.get(0);
     }

     @NonNull
     public static List<Video> getVideos(Context context) {
         List<Video> videos = new ArrayList<>();
         String info = SharedPrefs.getString(context, "path_callflash_selected", "");
         // The text "null" in any case and an empty JSON array both count as no selection.
         if (StringUtils2.isEmpty(info)||"[]".equals(info)) {
             Video video = new Video();
             // The same bundled raw resource is stored twice, once by its name and once by its
             // numeric resource id.
             video.setVideo_url("android.resource://" + context.getPackageName() + "/raw/video_heart");
             video.setVideoPath("android.resource://" + context.getPackageName() + "/" + R.raw.video_heart);
             video.setId(getDefaultVideoId());
             video.setLocal(1);
             videos.add(video);
         } else {
             // The stored text is parsed as one Video object, so the list holds a single entry.
             videos.add(JsonUtils.jsonToModel(info,Video.class));
         }
         return videos;
     }
}
