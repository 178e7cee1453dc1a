/*
 * Keeps the signed-in wall user in memory and in AppPrefs, and keeps TokenManager's token in step
 * with it. saveWallUser writes the token, stores the user as JSON under "wall_user_data" and
 * broadcasts the login within the process. The wallUser getter reloads that JSON through
 * parseWallUser whenever no valid user is cached. toJson and parseWallUser must agree on key
 * names, and toJson writes every string key (as an empty string when unset) so the parser's
 * getString calls find them.
 */
package app.call.util

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import com.sollavex.global.GlobalApplication
import com.sollavex.integralwall.data.UserInfo
import com.sollavex.integralwall.data.WallUser
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * 保存wall user数据
 */
object WallSession {
    private var wallLoginDoneKey = "wall_login_done"

    /**
     * Exposes the extra key under which sendLoginBroadcast stores the user, so receivers can read
     * it back.
     */
    @JvmStatic
    val WALL_LOGIN_DONE: String
        get() = wallLoginDoneKey

    @JvmStatic
    fun getUUID(): String? {
        return AppPrefs.get().uuid
    }

    @JvmStatic
    fun saveUUID(uuid: String) {
        AppPrefs.get().putUUID(uuid)
    }


    @JvmStatic
    @get:Synchronized
    var wallUser: WallUser? = null
        get() {
            // parseWallUser returns null for missing data or an empty token, so the prefs are read
            // again on every call until a valid user is cached.
            if (field == null) {
                field = parseWallUser(AppPrefs.get().getString("wall_user_data", null))
            }
            // Seeds TokenManager from the cached user whenever TokenManager has no token; the
            // token passed in may be null.
            if (TextUtils.isEmpty(TokenManager.getToken())) {
                TokenManager.saveToken(field?.token)
            }
            return field
        }
        private set

    @JvmStatic
    fun sendLoginBroadcast(user: WallUser) {
        // Sent through LocalBroadcastManager, so only receivers in this process registered for
        // actions_login_finish get it.
        val intent = Intent()
        intent.action = "actions_login_finish"
        intent.putExtra(wallLoginDoneKey, user)
        LocalBroadcastManager.getInstance(GlobalApplication.get()).sendBroadcast(intent)
    }

    @Throws(JSONException::class)
    @JvmStatic
    fun saveWallUser(user: WallUser) {
        // A user with an empty token is not cached, and drops the one cached before; it is still
        // persisted and broadcast, and parseWallUser rejects it on later loads.
        wallUser = if (TextUtils.isEmpty(user.token)) null else user
        TokenManager.saveToken(user.token)
        AppPrefs.get().putString("wall_user_data", toJson(user))
        sendLoginBroadcast(user)
    }

    private fun parseWallUser(input: String?): WallUser? {
        if (TextUtils.isEmpty(input))
            return null
        val user = WallUser()
        val jsonObject = JSONObject(input)

        // getString and getInt throw JSONException for a missing key, so a stored record lacking
        // any of these fields makes this read, and the wallUser getter, throw.
        user.number = jsonObject.getString("number")
        user.token = jsonObject.getString("token")
        user.nickname = jsonObject.getString("nickname")
        user.avatar = jsonObject.getString("avatar")
        user.userStatus = jsonObject.getInt("userstatus")
        user.uk = jsonObject.getString("uk")

        if (jsonObject.has("userInfo")) {
            val userInfoObj = jsonObject.getJSONObject("userInfo")

            val info = UserInfo()
            if (userInfoObj != null) {
                info.gender = userInfoObj.getInt("gender")
                info.age = userInfoObj.getInt("age")
                info.country = userInfoObj.getString("country")
                info.currency = userInfoObj.getString("currency")
                user.userInfo = info
            }
        }

        if (TextUtils.isEmpty(user.token)) {
            return null
        }

        return user
    }

    @JvmStatic
    @Throws(JSONException::class)
    private fun toJson(user: WallUser?): String {
        // A null user is stored as an empty string, which parseWallUser reads back as no user.
        if (user == null) return ""
        val json = JSONObject()
        json.put("number", if (TextUtils.isEmpty(user.number)) "" else user.number)
        json.put("token", if (TextUtils.isEmpty(user.token)) "" else user.token)
        json.put("nickname", if (TextUtils.isEmpty(user.nickname)) "" else user.nickname)
        json.put("avatar", if (TextUtils.isEmpty(user.avatar)) "" else user.avatar)
        json.put("userstatus", user.userStatus)
        json.put("uk", if (TextUtils.isEmpty(user.uk)) "" else user.uk)

        user.userInfo?.let {
            val jsonUserInfo = JSONObject()
            val info = user.userInfo
            jsonUserInfo.put("gender", info.gender)
            jsonUserInfo.put("age", info.age)
            val country = if (TextUtils.isEmpty(info.country)) "" else info.country
            jsonUserInfo.put("country", country)
            val currency = if (TextUtils.isEmpty(info.currency)) "" else info.currency
            jsonUserInfo.put("currency", currency)
            json.put("userInfo", jsonUserInfo)
        }

        return json.toString()

    }

}
