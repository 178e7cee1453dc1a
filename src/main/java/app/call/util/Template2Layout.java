/*
 * Builds the second call template on BaseCallView. It keeps the base avatar, name and number and
 * replaces the bottom row with a Template2CallView that fills the screen. The view receives the
 * constructor's handler, so answering and refusing happen inside it. The animation calls are
 * forwarded to it.
 */
package app.call.util;

import android.content.Context;
import android.widget.RelativeLayout;

import com.eltaria.internal.template.Template2CallView;

/**
 * Template 2: the base avatar, name and number, over a full-screen Template2CallView that draws
 * the refuse and answer buttons near the bottom; a button is pressed and dragged out of its ring
 * to act. The base buttons are left out.
 */
public class Template2Layout extends BaseCallView {

    private final Template2CallView templateView;

    public Template2Layout(Context context, CallActionHandler actionHandler) {
        super(context, actionHandler);
        templateView = new Template2CallView(context);
        // Answer and refuse from the drawn buttons go to this handler.
        templateView.setCallHandler(actionHandler);
    }

    /**
     * The view places its buttons from its own size, so it takes the whole screen instead of the
     * base's bottom row.
     */
    @Override
    protected ViewHolder createButtonRow() {
        return new ViewHolder(templateView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected ViewHolder createAnswerButton() {
        return null;
    }

    @Override
    protected ViewHolder createRefuseButton() {
        return null;
    }

    @Override
    public void startAnim() {
        templateView.startAnim();
    }

    @Override
    public void stopAnim() {
        templateView.stopAnim();
    }

    @Override
    public String getLable() {
        return "Template2";
    }
}
