/*
 * A singleton over the application context. Its endCall uses reflection to reach the telephony
 * binder that TelephonyManager keeps and asks it to end the current call. Nothing is returned, so
 * callers can't tell whether the call ended.
 */
package app.call.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * A second way to hang up, for phones where CallController's route through ServiceManager does
 * not end the call: the hidden ITelephony that TelephonyManager itself holds.
 */
public class FlashCallManager {
    private static volatile FlashCallManager instance;

    private final Context appContext;

    private FlashCallManager(Context context) {
        // The first caller's context fixes the instance; only its application context is kept, so
        // no activity is held.
        this.appContext = context.getApplicationContext();
    }

    public static FlashCallManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FlashCallManager.class) {
                if (instance == null) {
                    instance = new FlashCallManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Calls ITelephony.endCall through TelephonyManager's hidden getITelephony. A failure is
     * logged and the call is left as it is.
     */
    public void endCall() {
        TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            // The method is not public, so access must be granted before invoke.
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(manager);
            // Looked up on the returned object's runtime class; a null binder throws and lands in
            // the catch like any other failure.
            telephony.getClass().getMethod("endCall").invoke(telephony);
        } catch (Exception e) {
            Logger.e("FlashCallManager", e);
        }
    }
}
