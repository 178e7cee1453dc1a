/*
 * Common contract the ad factory returns, letting callers load, size, place and clear any ad type.
 */
package app.call.util;

import android.view.View;

public interface AdView {
    void loadAd();
    void setSize( final int width,final int height );
    void clearAd();
    View getView();
    void setPosition(String position);
    String getType();
}
