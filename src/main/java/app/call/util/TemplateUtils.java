/*
 * Reads the saved template index from SharedPrefs under "template_index", defaulting to 0, and
 * maps it to a cover image and an upload id; 0 means no template.
 */
package app.call.util;

import android.content.Context;
import android.widget.ImageView;

public class TemplateUtils {
    public static int getVideoTemplate(Context context) {
        return SharedPrefs.getInt(context, "template_index", 0);
    }

    public static void setTemplateCover(Context context, ImageView iv) {
        // Indexes 1 to 5 choose their own covers, and 0 or any other value falls back to
        // cover_template0.
        switch (getVideoTemplate(context)) {
            case 1:
                iv.setImageResource(R.drawable.cover_template1);
                break;
            case 2:
                iv.setImageResource(R.drawable.cover_template2);
                break;
            case 3:
                iv.setImageResource(R.drawable.cover_template3);
                break;
            case 4:
                iv.setImageResource(R.drawable.cover_template4);
                break;
            case 5:
                iv.setImageResource(R.drawable.cover_template5);
                break;
            default:
                iv.setImageResource(R.drawable.cover_template0);
                break;
        }
    }

    public static void setDefaultTemplateCover(ImageView iv) {
        iv.setImageResource(R.drawable.cover_template0);
    }

    public static boolean isTemplate(Context context) {
        return getVideoTemplate(context) != 0;
    }

    public static String getUploadTemplateId(Context context) {
        if (isTemplate(context)) {
            // The index is added after a fixed "m0" prefix, so 3 gives "m03" and 12 gives "m012".
            return "m0" + getVideoTemplate(context);
        }
        return "";
    }


}
