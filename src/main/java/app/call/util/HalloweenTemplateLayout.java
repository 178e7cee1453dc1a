/*
 * A call-screen variant that replaces the base button row with one full-screen TemplateHalloween
 * and gives it the same CallActionHandler, so the pumpkin's drags act on the call directly.
 * getLable names it "Halloween".
 */
package app.call.util;

import android.content.Context;
import android.widget.RelativeLayout;

import com.eltaria.internal.template.TemplateHalloween;

/**
 * Template 5: the base avatar, name and number, with a full-screen TemplateHalloween whose
 * pumpkin is dragged to the left edge to refuse or to the right edge to answer. The base buttons
 * are left out; the pumpkin shakes by itself until touched.
 */
public class HalloweenTemplateLayout extends BaseCallView {

    private final TemplateHalloween templateView;

    public HalloweenTemplateLayout(Context context, CallActionHandler actionHandler) {
        super(context, actionHandler);
        templateView = new TemplateHalloween(context);
        templateView.setCallHandler(actionHandler);
    }

    @Override
    protected ViewHolder createButtonRow() {
        // MATCH_PARENT in both directions, so the drag area spans the whole call view.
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
    public String getLable() {
        return "Halloween";
    }
}
