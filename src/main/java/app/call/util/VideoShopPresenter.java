/*
 * Relays between VideoShopView and VideoShopModelImpl. Each getVideo first calls showLoading, then
 * starts the model request with this presenter as the callback. Success calls hideLoading and then
 * addVideo, while failure calls only hideLoading. Every call to the view is skipped when it is
 * null.
 */
package app.call.util;

import android.content.Context;

import com.sollavex.global.table.Video;

import java.util.List;

public class VideoShopPresenter extends BasePresenter<VideoShopView> implements VideoShopModelImpl.VideoLoadCallback {
    private VideoShopModel model;
    private VideoShopView view;

    public VideoShopPresenter(VideoShopView view) {
        this.view = view;
        model = new VideoShopModelImpl();
    }

    public void getVideo(Context context, boolean isRefresh) {
        if (view != null) {
            view.showLoading();
        }
        model.getVideo(context, isRefresh, this);
    }

    @Override
    public void onVideoSuccess(List<Video> videos, List<Video> callerVideos, int pageNum) {
        if (view != null) {
            view.hideLoading();
            view.addVideo(videos,callerVideos, pageNum);
        }
    }

    @Override
    public void onVideoFail(int errorCode, String error) {
        if (view != null) {
            view.hideLoading();
        }
    }

}
