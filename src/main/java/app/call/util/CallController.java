/*
 * Answers or ends the ringing phone call, picking a method by Android API level. answer takes the
 * application context from GlobalApplication and goes through TelecomManager, the telecom
 * MediaSession, AudioManager key events, or a shell input command with broadcast fallbacks. reject
 * reaches ITelephony.endCall by reflection on hidden classes and, on any failure, tries a hidden
 * endCall on TelecomManager. No call state is kept; the object is a lazily built singleton.
 */
package app.call.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import com.eltaria.service.NotificationListener;
import com.sollavex.global.GlobalApplication;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class CallController {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile CallController instance = null;

    private CallController() {

    }

    public static CallController getInstance() {

        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer one from building two instances.
        if (null == instance) {
            synchronized (CallController.class) {
                if (null == instance) {
                    instance = new CallController();
                }
            }
        }
        return instance;
    }

    /**
     * 接听电话
     */
    public void answer() {
        Context context = GlobalApplication.get();
        // On API 26 and up acceptRingingCall answers directly, and the platform only allows it
        // when the app holds the answer-calls permission.
        if (Build.VERSION.SDK_INT >= 26) {
            TelecomManager tm
                    = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (tm != null) {
                tm.acceptRingingCall();
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 to 25 nothing happens unless the notification listener is enabled, because
            // getActiveSessions needs that listener's component to list other apps' sessions.
            if (SpecialPermissionUtils.notificationListenerEnable(context)) {
                // 通过系统电话应用的 MediaSession 发送耳机按键来接听
                MediaSessionManager msManager
                        = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    List<MediaController> controllers = msManager.getActiveSessions(new ComponentName(context, NotificationListener.class));
                    for (MediaController mediaController : controllers) {
                        // Only the telecom server's session gets the key, and only as a single
                        // ACTION_UP; sessions from other packages are left alone.
                        if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                            mediaController.dispatchMediaButtonEvent(upEvent);
                        }
                    }
                } catch (Exception e) {
                    // If listing sessions or dispatching throws, AudioManager key dispatch is
                    // tried instead; an empty session list simply ends with no answer.
                    Logger.e("CallMonitor", e);
                    sendMediaKeyEvents(context);
                }
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            // API 19 and 20 go straight to AudioManager key dispatch.
            sendMediaKeyEvents(context);
        } else {
            // Below API 19 the headset-hook shell command is used.
            answerByHeadsetHook(context);
        }
    }

    /**
     * 结束电话
     */
    public void reject() {
        // Follows ServiceManager.getService for the phone service and ITelephony.Stub.asInterface
        // by reflection, then invokes endCall; an exception at any step jumps to the
        // TelecomManager fallback.
        try {
            Class<?> clazz = Class.forName("com.android.internal.telephony.ITelephony");

            Class<?>[] classes = clazz.getClasses();
            // Takes the first nested class as Stub, so this relies on the order getClasses
            // returns.
            Class<?> stubClass = classes[0];   //取得内部类Stub
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");  //取得ServiceManager
            Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");

            Method getService = serviceManagerClass.getMethod("getService", String.class);   //取得方法getService
            Method asInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

            Binder fakeBinder = new Binder();
            fakeBinder.attachInterface(null, "fake");

            Object serviceManagerObject = asInterfaceMethod.invoke(null, fakeBinder);
            IBinder phoneBinder = (IBinder) getService.invoke(serviceManagerObject, "phone");  //得到IBinder iBinder = ServiceManager.getService("phone");

            Method serviceMethod = stubClass.getMethod("asInterface", IBinder.class);   //得到方法serviceMethod
            Object iTelephonyObject = serviceMethod.invoke(null, phoneBinder);   //得到ITelephony iTelephony = ITelephony.Stub.asInterface(iBinder);

            Method endCallMethod = clazz.getMethod("endCall");   //取得方法endCall-----class ITelephony  endCall()
            endCallMethod.invoke(iTelephonyObject);
        } catch (Exception e) {
            Logger.e("CallMonitor", e);
            Logger.d("CallMonitor", "\u73b0\u5728\u5c1d\u8bd5\u4f7f\u7528\u65b0\u7684\u53cd\u5c04\u65b9\u6cd5");
            // The fallback runs only on API 21 and up; on older levels a reflection failure ends
            // after logging.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                Context context = GlobalApplication.get();
                TelecomManager telecom = (TelecomManager)
                        context.getSystemService(Context.TELECOM_SERVICE);
                if (telecom == null) {
                    Logger.e("CallMonitor", "TelecomManager is null");
                    return;
                }
                try {
                    // endCall is looked up on TelecomManager's runtime class; a failure here is
                    // logged and the call is left as it was.
                    Method m = telecom.getClass().getMethod("endCall");
                    m.invoke(telecom);
                } catch (Exception ex) {
                    Logger.e("CallMonitor", ex);
                }
            }
        }
    }

    /**
     * Sends a headset-hook down then up, the pair a key press needs; with no AudioManager it does
     * nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static void sendMediaKeyEvents(Context context) {
        AudioManager audioManager = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        if (audioManager != null) {
            audioManager.dispatchMediaKeyEvent(downEvent);
            audioManager.dispatchMediaKeyEvent(upEvent);
        }
    }

    /**
     * Runs the shell input command to inject a headset-hook key; if the process cannot start,
     * sends down and up media-button broadcasts, ordered and limited to receivers holding
     * CALL_PRIVILEGED.
     */
    private void answerByHeadsetHook(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // HTC 且未插有线耳机时，先广播耳机拔出状态
        boolean handsFreeModeOn = "HTC".equalsIgnoreCase(Build.MANUFACTURER)
                && !audioManager.isWiredHeadsetOn();
        if (handsFreeModeOn) {
            sendHeadsetPlug(context, false);
        }
        try {
            Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
        } catch (IOException e) {
            // 运行 input keyevent 失败时改为广播媒体按键
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN
                            , KeyEvent.KEYCODE_HEADSETHOOK));
            Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP
                            , KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED");
            context.sendOrderedBroadcast(upIntent, "android.permission.CALL_PRIVILEGED");
        } finally {
            if (handsFreeModeOn) {
                sendHeadsetPlug(context, false);
            }
        }
    }

    /**
     * Broadcasts a headset plug state of 1 or 0 to runtime-registered receivers only, with no
     * permission needed; any exception is swallowed so the answer path goes on.
     */
    private void sendHeadsetPlug(Context context, boolean pluggedIn) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra("state", pluggedIn ? 1 : 0);
        intent.putExtra("name", "mysms");
        try {
            context.sendOrderedBroadcast(intent, null);
        } catch (Exception ignored) {
        }
    }

}
