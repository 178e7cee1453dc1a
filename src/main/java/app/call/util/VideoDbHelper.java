/*
 * Static wrappers over the application's Video DAO. The three write methods ignore null and
 * otherwise pass the row straight to the DAO.
 */
package app.call.util;

import com.sollavex.global.GlobalApplication;
import com.sollavex.global.db.VideoDao;
import com.sollavex.global.table.Video;

public class VideoDbHelper {
    /**
     * True when at least one stored row has exactly this video URL. It loads every match into a
     * list only to test whether the list is empty.
     */
    public static boolean isExists(String videoUrl) {
        return !(GlobalApplication.get().getDaoSession().getVideoDao().queryBuilder()
                .where(VideoDao.Properties.VideoUrl.eq(videoUrl))
                .list().isEmpty());
    }

    public static void insertVideo(Video video) {
        if (video == null) {
            return;
        }
        // insertOrReplace overwrites a row that has the same key instead of failing on the
        // duplicate.
        GlobalApplication.get().getDaoSession().getVideoDao().insertOrReplace(video);
    }

    public static void updateVideo(Video video) {
        if (video == null) {
            return;
        }
        GlobalApplication.get().getDaoSession().getVideoDao().update(video);
    }

    public static void deleteVideo(Video video) {
        if (video == null) {
            return;
        }
        GlobalApplication.get().getDaoSession().getVideoDao().delete(video);
    }
}
