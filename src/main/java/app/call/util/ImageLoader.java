/*
 * Static Glide requests in a single call each, tied to the given context's lifecycle through
 * Glide.with and loading into the view. The overloads vary by source (resource id, url string or
 * file), by whether override fixes the decoded size, by placeholder, and by bitmap transformation.
 */
package app.call.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Loads images into views through Glide.
 */
public class ImageLoader {

    public static void display(Context context, ImageView view, int resId) {
        Glide.with(context).load(resId).into(view);
    }

    public static void display(Context context, ImageView view, String url, int placeholder) {
        // The placeholder also stands in when the url fails to load.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void display(Context context, ImageView view, int resId, int width, int height, int placeholder) {
        // A resource load has no error image here, only the placeholder shown while loading.
        Glide.with(context).load(resId).override(width, height).placeholder(placeholder).into(view);
    }

    public static void display(Context context, ImageView view, String url, int width, int height, int placeholder) {
        // width and height are in pixels and set the decoded size instead of the view's size.
        Glide.with(context).load(url).override(width, height).placeholder(placeholder).error(placeholder).into(view);
    }

    /**
     * Like display, and the listener hears whether the image came or failed.
     */
    public static void loadBitmapWithUrl(Context context, ImageView view, String url, int width, int height,
                                         int placeholder, RequestListener<String, GlideDrawable> listener) {
        // If the listener's callbacks return true, Glide leaves setting the view to the listener.
        Glide.with(context).load(url).override(width, height).placeholder(placeholder).error(placeholder)
                .listener(listener).into(view);
    }

    public static void display(Context context, ImageView view, File file, BitmapTransformation transformation) {
        // The given transformation is applied to the decoded bitmap before it is shown.
        Glide.with(context).load(file).transform(transformation).into(view);
    }

    public static void display(Context context, ImageView view, int resId, BitmapTransformation transformation) {
        Glide.with(context).load(resId).transform(transformation).into(view);
    }

    public static void display(Context context, ImageView view, String url, BitmapTransformation transformation) {
        Glide.with(context).load(url).transform(transformation).into(view);
    }
}
