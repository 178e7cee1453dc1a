/*
 * Shows toasts with a uniform custom look. The message text, given directly or as a string
 * resource, is placed in a TextView styled here and set as the toast's view in place of the system
 * layout. The short and long entry points only choose the default duration and funnel into one
 * builder. A ToastConfig, when given, overrides that duration and sets gravity and offsets.
 * Nothing is shown for a null context or for an Activity that is finishing or destroyed.
 */
package app.call.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast相关工具类 --<br>
 * 1.通过自定义视图样式来解决不同系统Toast样式不统一的问题<br>
 * 2.去除部分系统带有的图标问题<br>
 * 3.可以自定义Toast显示位置<br>
 * 4.可定制默认Toast显示样式，但是该类只提供修改显示时长和重力方法，详细指定需要
 * 采用{@link #showToastText(Context, CharSequence, int, ToastConfig)}
 */
public class ToastUtils {

    // 短时间显示Toast
    public static void showShort(Context context, @StringRes int message) {
        showToastRes(context, message, Toast.LENGTH_SHORT, null);
    }

    public static void showShort(Context context, @StringRes int message, ToastConfig toastConfig) {
        showToastRes(context, message, Toast.LENGTH_SHORT, toastConfig);
    }

    public static void showShort(Context context, CharSequence message) {
        showToastText(context, message, Toast.LENGTH_SHORT, null);
    }

    public static void showShort(Context context, CharSequence message, ToastConfig toastConfig) {
        showToastText(context, message, Toast.LENGTH_SHORT, toastConfig);
    }

    // 长时间间显示Toast
    public static void showLong(Context context, @StringRes int message) {
        showToastRes(context, message, Toast.LENGTH_LONG, null);
    }

    public static void showLong(Context context, @StringRes int message, ToastConfig toastConfig) {
        showToastRes(context, message, Toast.LENGTH_LONG, toastConfig);
    }

    public static void showLong(Context context, CharSequence message) {
        showToastText(context, message, Toast.LENGTH_LONG, null);
    }

    public static void showLong(Context context, CharSequence message, ToastConfig toastConfig) {
        showToastText(context, message, Toast.LENGTH_LONG, toastConfig);
    }

    /**
     * getText, unlike getString, keeps any styling in the resource; a missing id throws
     * Resources.NotFoundException.
     */
    private static void showToastRes(Context context, @StringRes int message, int duration, ToastConfig toastConfig) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        showToastText(context, resources.getText(message), duration, toastConfig);
    }

    private static void showToastText(Context context, CharSequence message, int duration, ToastConfig toastConfig) {
        if (context == null) {
            return;
        }
        // Only Activity contexts are checked; any other context, such as the application, always
        // passes.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
        }

        TextView textView = new TextView(context);
        // The text is 15sp, with DensityUtils2.dp2px(15) padding on all four sides, a fixed
        // background and white text.
        textView.setTextSize(15);
        textView.setPadding(DensityUtils2.dp2px(15), DensityUtils2.dp2px(15), DensityUtils2.dp2px(15), DensityUtils2.dp2px(15));
        textView.setBackgroundResource(R.drawable.bg_shape_toast);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setText(message);

        //不同的系统Toast样式不统一，去掉了部分系统的样式
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(textView);

        //自定义位置
        if (toastConfig != null) {
            // The config duration replaces the one chosen by showShort or showLong; for example,
            // showLong with a config whose duration is LENGTH_SHORT shows a short toast. Without a
            // config, the toast keeps the system's default position.
            toast.setDuration(toastConfig.getDuration());
            toast.setGravity(toastConfig.getGravity(), toastConfig.getXOffset(), toastConfig.getYOffset());
        }
        toast.show();
    }

    /**
     * 使用自定义视图
     *
     * @param context     上下文
     * @param view        自定义视图
     * @param duration    显示时长
     * @param toastConfig 自定义参数
     */
    public static void showWithCustomView(Context context, View view, int duration, ToastConfig toastConfig) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
        }

        //不同的系统Toast样式不统一，去掉了部分系统的样式
        Toast toast = new Toast(context);
        // The duration argument stands unless a config is given, and the caller's view is used as
        // is, without the styling of showToastText.
        toast.setDuration(duration);
        toast.setView(view);

        //自定义位置
        if (toastConfig != null) {
            toast.setDuration(toastConfig.getDuration());
            toast.setGravity(toastConfig.getGravity(), toastConfig.getXOffset(), toastConfig.getYOffset());
        }
        toast.show();
    }
}
