/*
 * Process-wide CallActionHandler that carries out answer and refuse. On Android M and later, while
 * InCallManager reports a call, it sends a broadcast through the application context; otherwise it
 * calls CallController.
 */
package app.call.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class DefaultCallHandler implements CallActionHandler {
    private static volatile DefaultCallHandler instance;

    private Context appContext;

    private DefaultCallHandler(Context context) {
        initContext(context);
    }

    /**
     * The first call creates the instance from that context. Later calls return the same instance
     * and ignore their context.
     */
    public static DefaultCallHandler getInstance(Context context) {
        if (instance == null)
            instance = new DefaultCallHandler(context);
        return instance;
    }

    private void initContext(Context context) {
        // A null context only logs an error, leaving appContext null for the life of the instance.
        if (context == null) {
            LogUtils.e("DefaultCallHandler,init failed ,context can't be null");
            return;
        }
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void answer() {
        //如果安卓版本不低于M且正在通话
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && InCallManager.INSTANCE.isInCall()) {
            Logger.w("DefaultCallHandler", "现在尝试新方式接听");
            appContext.sendBroadcast(new Intent("com.billion.yishow.action.call.ABC1"));
        } else {
            Logger.w("DefaultCallHandler", "现在尝试传统方式接听");
            CallController.getInstance().answer();
        }
    }

    @Override
    public void refuse() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && InCallManager.INSTANCE.isInCall()) {
            Logger.w("DefaultCallHandler", "现在尝试新方式挂断");
            appContext.sendBroadcast(new Intent("com.billion.yishow.action.call.ABC2"));
        } else {
            Logger.w("DefaultCallHandler", "现在尝试传统方式挂断");
            CallController.getInstance().reject();
        }
    }
}
