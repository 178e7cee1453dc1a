/*
 * Stand-in for the status-bar helper library (ImmersionBar's API) that the app reaches as
 * app.call.util.ToolbarHelper; no registry serves it. with(activity) collects settings, init() puts
 * them on the activity's window: the content is laid under the status bar, which gets the chosen
 * colour (transparent unless statusBarColor is given); dark status-bar icons on API 23+ (below that
 * the bar is darkened by the given alpha instead); the title bar view is pushed down by the status
 * bar height; transparentBar() also clears the navigation bar unless navigationBarEnable(false).
 */
package app.call.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ToolbarHelper {
    private Activity activity;
    private View titleBar;
    private int statusBarColor = Color.TRANSPARENT;
    private boolean darkFont;
    private float darkFontAlpha;
    private boolean transparentNavigationBar;
    private boolean navigationBarEnabled = true;
    private boolean titleBarPadded;

    private ToolbarHelper(Activity activity) {
        this.activity = activity;
    }

    public static ToolbarHelper with(Activity activity) {
        return new ToolbarHelper(activity);
    }

    /** Pushes the title bar down by the status bar height, so it sits below the status bar. */
    public static void setTitleBar(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(activity);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public ToolbarHelper statusBarDarkFont(boolean darkFont, float alpha) {
        this.darkFont = darkFont;
        this.darkFontAlpha = alpha;
        return this;
    }

    /** The view init() pushes below the status bar; the flag (colour follow-up) has no use here. */
    public ToolbarHelper titleBar(View view, boolean statusBarColorTransform) {
        this.titleBar = view;
        this.titleBarPadded = false;
        return this;
    }

    public ToolbarHelper transparentBar() {
        statusBarColor = Color.TRANSPARENT;
        transparentNavigationBar = true;
        return this;
    }

    public ToolbarHelper statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ToolbarHelper navigationBarEnable(boolean enable) {
        navigationBarEnabled = enable;
        return this;
    }

    public void init() {
        // Below API 21 this stub leaves the window untouched and does not push the title bar down
        // either, unlike ImmersionBar, which from API 19 already makes the status bar translucent.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int color = statusBarColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (darkFont) {
            color = darken(color, darkFontAlpha);
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(color);
        if (transparentNavigationBar && navigationBarEnabled) {
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if (titleBar != null && !titleBarPadded) {
            setTitleBar(activity, titleBar);
            titleBarPadded = true;
        }
    }

    public void destroy() {
        activity = null;
        titleBar = null;
    }

    /** Lays black over the colour at the given alpha (0 keeps it, 1 gives black). */
    private static int darken(int color, float alpha) {
        float keep = 1f - Math.max(0f, Math.min(1f, alpha));
        int a = Math.max(Color.alpha(color), Math.round(255 * alpha));
        return Color.argb(a, Math.round(Color.red(color) * keep), Math.round(Color.green(color) * keep),
                Math.round(Color.blue(color) * keep));
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
