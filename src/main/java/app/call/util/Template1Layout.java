/*
 * Builds the first call template on BaseCallView. The base lays out the name, number and bottom
 * row, and this class puts a Template1CallView into that row. Null holders drop the base avatar
 * and buttons. Call actions go from the slider straight to the handler given to the constructor.
 * Avatar changes and the start and stop of the animation are forwarded to the slider.
 */
package app.call.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.LinearLayout;

import com.eltaria.internal.template.Template1CallView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Template 1: name and number centred, and at the bottom a Template1CallView, whose knob carries
 * the caller's avatar and is slid left to refuse or right to answer. The base avatar and buttons
 * are left out.
 */
public class Template1Layout extends BaseCallView {

    private final Template1CallView templateView;

    public Template1Layout(Context context, CallActionHandler actionHandler) {
        super(context, actionHandler);
        // The slider gets the same handler as the base, so its answer and refuse reach the same
        // place. It shows the bundled avatar until setAvatar gives another.
        templateView = new Template1CallView(context);
        templateView.setCallHandler(actionHandler);
        templateView.setImageResource(R.drawable.icon_new_avatar);
    }

    /**
     * The base's bottom row, holding the slider across its whole size.
     */
    @Override
    protected ViewHolder createButtonRow() {
        // super fills buttonRow, so the slider can only be added after that call has run.
        ViewHolder row = super.createButtonRow();
        buttonRow.addView(templateView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return row;
    }

    @Override
    protected ViewHolder createAvatarLayout() {
        return null;
    }

    @Override
    protected ViewHolder createAnswerButton() {
        return null;
    }

    @Override
    protected ViewHolder createRefuseButton() {
        return null;
    }

    /**
     * A null bitmap keeps the current avatar.
     */
    @Override
    public void setAvatar(Bitmap avatarBmp) {
        if (avatarBmp != null) {
            templateView.setBitmap(avatarBmp);
        }
    }

    /**
     * A picture that can't be read keeps the current avatar.
     */
    @Override
    public void setAvatar(Uri avatarUri) {
        if (avatarUri == null) {
            return;
        }
        // try-with-resources closes the stream. A missing file throws an IOException and a refused
        // read throws a RuntimeException such as SecurityException; both are only logged.
        try (InputStream in = context.getContentResolver().openInputStream(avatarUri)) {
            // A picture that cannot be decoded comes back as null, which the bitmap overload
            // ignores.
            setAvatar(BitmapFactory.decodeStream(in));
        } catch (IOException | RuntimeException e) {
            Logger.e("Template1Layout", e);
        }
    }

    @Override
    public void startAnim() {
        templateView.startAnim();
    }

    @Override
    public void stopAnim() {
        templateView.reset();
    }

    @Override
    public String getLable() {
        return "Template1";
    }
}
