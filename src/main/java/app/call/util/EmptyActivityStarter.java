/*
 * Static helpers: one launches NoDisplayActivity2 in a new task without a transition, and the
 * other two ask PackageManager for this app's icon and label.
 */
package app.call.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.eltaria.NoDisplayActivity2;

/**
 * Starts the invisible NoDisplayActivity2 (ActivityStack.closeEmptyActivity finishes it), and
 * reads the app's own icon and name for the guide screens.
 */
public class EmptyActivityStarter {

    public static void startEmptyActivity(Context context) {
        // Started from the overlay's context, which is not an activity.
        Intent intent = new Intent(context, NoDisplayActivity2.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static Drawable getAppIcon(Context context) {
        // The context's own ApplicationInfo is used, so the result is for the package the context
        // belongs to.
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    public static CharSequence getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
    }
}
