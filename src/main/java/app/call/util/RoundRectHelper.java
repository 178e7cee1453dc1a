/*
 * Keeps a rounded-rectangle path sized to a view and clips canvases to it. The path only follows
 * the view's size when setSize is called with the new size; setRadius rebuilds it from the view's
 * current size, which is 0 by 0 before layout.
 */
package app.call.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Clips a view's drawing to a rounded rectangle of its size. clipCanvas saves the canvas and
 * clips it; the caller restores the canvas after drawing.
 */
public class RoundRectHelper {
    private final View view;
    private final Context context;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int radius;

    public RoundRectHelper(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        setSize(view.getWidth(), view.getHeight());
        view.invalidate();
    }

    public void setSize(int width, int height) {
        rect.set(0, 0, width, height);
        path.reset();
        // For example, setSize(200, 100) with radius 16 gives a 200 by 100 shape with 16-pixel
        // corners.
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    public void clipCanvas(Canvas canvas) {
        canvas.save();
        canvas.clipPath(path);
    }
}
