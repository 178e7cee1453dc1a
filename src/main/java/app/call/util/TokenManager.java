/*
 * Keeps the user token in a static cache backed by AppPrefs under "wall_user_token"; getToken
 * reloads from prefs whenever the cache is null or empty.
 */
package app.call.util;

import android.text.TextUtils;

public class TokenManager {

    private static String token;

    //保存token
    public static void saveToken(String _token) {
        token = _token;
        AppPrefs.get().putString("wall_user_token", _token);
    }

    // 获取token
    public static String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = AppPrefs.get().getString("wall_user_token", "");
        }

        return token;
    }
}
