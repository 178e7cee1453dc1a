/*
 * Callbacks the presenter drives: ending the loading indicators and delivering the display and
 * caller video lists.
 */
package app.call.util;

import com.sollavex.global.table.Video;

import java.util.List;

public interface VideoShopView {
    void showLoading();

    void hideLoading();

    void addVideo(List<Video> videos, List<Video> callerVideos, int pageNum);
}
