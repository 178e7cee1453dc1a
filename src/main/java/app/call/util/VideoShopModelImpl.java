/*
 * Loads the home video list from a network API page by page, keeps the accumulated results in
 * memory and writes each fetched page into the greenDAO Video table. On a refresh, stored rows are
 * delivered first; then page one is fetched, the in-memory lists restart and a built-in default
 * video is put at the head. Later calls append the next page. Each network callback hands over
 * displayVideos, with ad entries inserted, and allVideos, without them. pageNum and
 * maxDownloadCount persist across calls on the same instance.
 */
package app.call.util;

import android.content.Context;
import android.text.TextUtils;

import com.billion.yishow.R;
import com.eltaria.bean.VideoBean;
import com.torreza.callerid.bean.AdVideo;
import com.sollavex.global.GlobalApplication;
import com.sollavex.global.db.VideoDao;
import com.sollavex.global.table.Video;

import org.greenrobot.greendao.query.DeleteQuery;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class VideoShopModelImpl implements VideoShopModel {
    /**
     * Highest download count seen in any page fetched on this instance. It is never reset, so it
     * only grows, and it feeds the default video's count.
     */
    private int maxDownloadCount = 0;

    public interface VideoLoadCallback {
        void onVideoSuccess(List<Video> videos, List<Video> callerVideos, int pageNum);

        void onVideoFail(int errorCode, String error);
    }

    /**
     * Next page to request: 0 on a new instance, set to 1 by each refresh and incremented after
     * every response, even an empty one.
     */
    private int pageNum;
    /**
     * Both lists accumulate since the last refresh; displayVideos includes ad entries and
     * allVideos does not.
     */
    private List<Video> displayVideos = new ArrayList<>();
    private List<Video> allVideos = new ArrayList<>();

    @Override
    public Disposable getVideo(Context context, boolean isRefresh, VideoLoadCallback callback) {
        VideoDao videoDao = GlobalApplication.get().getDaoSession().getVideoDao();
        if (isRefresh) {
            // Stored rows whose sign is not "3", or is unset, are shown before the network
            // answers. An empty table reports failure, which only stops the indicator. The pageNum
            // passed here is the value before the reset below.
            List<Video> oldVideos = videoDao.queryBuilder()
                    .whereOr(VideoDao.Properties.Sign.notEq("3"), VideoDao.Properties.Sign.isNull()).list();
            List<Video> displayOldVideos = insertAdVideos(oldVideos);
            if (callback != null && oldVideos.size() > 0) {
                callback.onVideoSuccess(displayOldVideos, oldVideos, pageNum);
            } else if (callback != null) {
                callback.onVideoFail(-1, "");
            }
            pageNum = 1;
        }
        //封装参数
        final Map<String, Object> params = new HashMap<>();
        params.put("page_size", 10);
        params.put("page_num", pageNum);
        Logger.d("VideoShopModelImplpage_num： ", String.valueOf(pageNum));


        VideoApi videoApi = RetrofitManager.getInstance().createForVideo(VideoApi.class);
        // map runs before doOnNext, so maxDownloadCount already includes this page when the
        // default video's count is computed.
        Disposable disposable = videoApi.fetchVideoList(params).map(baseBean -> {
            List<Video> convertedVideos = new ArrayList<>();
            for (VideoBean newVideoBean : baseBean.data) {
                Video video = new Video();
                video.setId(newVideoBean.getVideo_id());
                video.setPhoto_url(newVideoBean.getPhoto_url());
                video.setVideo_url(newVideoBean.getPlay_url());
                video.setSign(newVideoBean.getTags());
                video.setDownload_count(newVideoBean.getDownload_count());
                if (maxDownloadCount < newVideoBean.getDownload_count()) {
                    maxDownloadCount = newVideoBean.getDownload_count();
                }
                convertedVideos.add(video);
            }
            return convertedVideos;

        }).doOnNext(newVideoList -> {
            // Incremented before the empty check, so an empty page still advances the counter.
            pageNum++;
            if (callback == null || newVideoList == null || newVideoList.size() == 0) {
                return;
            }
            // The saved call video is marked wherever it shows; null when none is saved or the
            // saved JSON does not parse to a Video.
            String value = SharedPrefs.getString(context, "path_callflash_selected", "");
            Video select = TextUtils.isEmpty(value) ? null : JsonUtils.jsonToModel(value, Video.class);
            for (Video fetched : newVideoList) {
                fetched.setSelected(fetched.equals(select));
            }
            if (isRefresh) {
                allVideos.clear();
                displayVideos.clear();
                Video video = new Video();
                video.setPhoto_url(String.valueOf(R.drawable.bg_default_call_preivew));
                video.setVideo_url("android.resource://" + context.getPackageName() + "/raw/video_heart.mp4");
                video.setVideoPath("android.resource://" + context.getPackageName() + "/" + R.raw.video_heart);
                video.setId(VideoUtils.getDefaultVideoId());
                video.setLocal(1);

                // With a highest count of 2000: 2000 * 1.01 = 2020.0, truncated to 2020, plus 50
                // gives 2070, which ranks the default above every fetched count.
                double scaledCount = maxDownloadCount * 1.01;
                video.setDownload_count(50 + (int) scaledCount);

                video.setProgress(100);
                // The default is marked selected when it is the saved one, or nothing usable is
                // saved.
                video.setSelected(select == null || video.equals(select));
                newVideoList.add(0,video);
            }
            Logger.d("VideoShopModelImpl", "mVideoList： " + allVideos);
            allVideos.addAll(newVideoList);
            Logger.d("VideoShopModelImplfetchVideoList(params)", "mVideoList： " + allVideos);

            // Ads are inserted per page, so their spacing restarts within each page's slice of
            // displayVideos.
            List<Video> displayVideoList = insertAdVideos(newVideoList);
            displayVideos.addAll(displayVideoList);

            saveVideos(videoDao, newVideoList, isRefresh);
        }).compose(RxSchedulers.threadTransformer()).subscribe(newVideoList -> {
            callback.onVideoSuccess(displayVideos, allVideos, pageNum);
            Logger.d("VideoShopModelImplfetchVideoList(params)", "mVideoList： " + allVideos);
        }, throwable -> {  //请求失败
            if (callback != null) {
                callback.onVideoFail(-1, throwable.getMessage());
            }
            Logger.e("VideoShopModelImplfetchVideoList(params)", throwable.getMessage());
        });

        return disposable;
    }

    private void saveVideos(VideoDao videoDao, List<Video> newVideos, boolean isRefresh) {
        // A stored video keeps the file this device downloaded for it.
        for (Video video : newVideos) {
            Video stored = videoDao.load(video.getId());
            if (stored != null) {
                video.setVideoPath(stored.getVideoPath());
                video.setProgress(stored.getProgress());
                video.setDownloadStatus(stored.getDownloadStatus());
            }
        }
        // The lookup loop above runs before this delete, so refreshed rows keep their stored
        // download state. Rows whose sign is "3" survive the delete.
        if (isRefresh) {
            DeleteQuery<Video> deleteQuery = videoDao.queryBuilder()
                    .whereOr(VideoDao.Properties.Sign.notEq("3"), VideoDao.Properties.Sign.isNull()).buildDelete();
            if (deleteQuery != null) {
                Logger.d("VideoShopModelImpl", "videoDeleteQuery:" + deleteQuery.toString());
                deleteQuery.executeDeleteWithoutDetachingEntities();
            }
        }
        // Only this page: the rows of earlier pages are stored already.
        videoDao.insertOrReplaceInTx(newVideos);
    }

    /**
     * 根据原始数据，生成带有广告的数据源（每 6 条插入一条广告）
     */
    private List<Video> insertAdVideos(List<Video> originalVideoList) {
        // Worked example: 13 videos give 13 / 6 = 2 ads, inserted at index 6 and then at index 12
        // of the growing list. That yields six videos, an ad, five videos, an ad, two videos.
        // While any dangerous permission is missing, the input list itself is returned without
        // ads.
        if (originalVideoList == null) {
            return null;
        }
        if (VideoInitializer.dangerousPermissionsNotGranted().size() != 0) {
            return originalVideoList;
        }
        List<Video> displayVideoList = new ArrayList<>(originalVideoList);
        int needAdVideoCount = displayVideoList.size() / 6;
        for (int i = 1; i <= needAdVideoCount; i++) {
            displayVideoList.add(i * 6, new AdVideo());
        }
        return displayVideoList;
    }
}
