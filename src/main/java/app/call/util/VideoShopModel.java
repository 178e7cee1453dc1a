/*
 * Loads a page of videos, reporting through a VideoLoadCallback and returning its Disposable.
 */
package app.call.util;

import android.content.Context;

import io.reactivex.disposables.Disposable;

public interface VideoShopModel {

    Disposable getVideo(Context context, boolean isRefresh, VideoShopModelImpl.VideoLoadCallback callback);


}
