/*
 * Builds call-screen views for a chosen template, picked either by a TEMPLATE_TYPE constant or by
 * its raw integer key. Both switches map 1 to 4 to Template1Layout through Template4Layout, 5 to
 * HalloweenTemplateLayout, 6 to a plain BaseCallView, and anything else to Template0CallLayout.
 * Template0CallLayout is the only view that receives the isHandle flag. The overloads without that
 * flag pass true, while getAppearances builds one view per enum constant with false.
 */
package com.eltaria.internal.apperance;

import android.content.Context;

import app.call.util.AbstractCallView;
import app.call.util.BaseCallView;
import app.call.util.CallActionHandler;
import app.call.util.HalloweenTemplateLayout;
import app.call.util.Template0CallLayout;
import app.call.util.Template1Layout;
import app.call.util.Template2Layout;
import app.call.util.Template3Layout;
import app.call.util.Template4Layout;

public class VideoBaseFactory {
    /**
     * Each constant carries the integer key understood by the int-based getVideoBase, so passing
     * getType() there yields the same view class as passing the constant itself.
     */
    public enum TEMPLATE_TYPE {
        DEFAULT(0),template6(6),
        template2(2),template4(4),
        template5(5),template1(1),
        template3(3)
        ;
        private int type;

        TEMPLATE_TYPE(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Returns one view per TEMPLATE_TYPE constant, currently 7, indexed by ordinal rather than by
     * key: template6 sits at index 1 and template1 at index 5. Inserting a constant anywhere but
     * the end shifts the later indices.
     */
    public static AbstractCallView[] getAppearances(Context context, CallActionHandler actionHandler) {
        TEMPLATE_TYPE[] types = TEMPLATE_TYPE.values();
        int cnt = types.length;
        AbstractCallView[] res = new AbstractCallView[cnt];
        for (int i=0; i<cnt; i++) {
            res[i] = getVideoBase(context, actionHandler, types[i], false);
        }

        return res;
    }

    public static BaseCallView getVideoBase(Context con, CallActionHandler actionHandler, TEMPLATE_TYPE type) {
        return getVideoBase(con, actionHandler, type, true);
    }

    /**
     * DEFAULT has no case of its own and falls to the default branch, which gives
     * Template0CallLayout.
     */
    public static BaseCallView getVideoBase(Context con, CallActionHandler actionHandler, TEMPLATE_TYPE type, boolean isHandle) {
        BaseCallView callLayout;
        switch (type) {
            case template1:
                callLayout = new Template1Layout(con, actionHandler);
                break;
            case template2:
                callLayout = new Template2Layout(con, actionHandler);
                break;
            case template3:
                callLayout = new Template3Layout(con, actionHandler);
                break;
            case template4:
                callLayout = new Template4Layout(con, actionHandler);
                break;
            case template5:
                callLayout = new HalloweenTemplateLayout(con, actionHandler);
                break;

            case template6:
                callLayout = new BaseCallView(con, actionHandler);
                break;
            // Among enum values, only DEFAULT reaches here, since every other constant has its own
            // case.
            default:
                callLayout = new Template0CallLayout(con, actionHandler, isHandle);
                break;
        }

        return callLayout;
    }

    public static BaseCallView getVideoBase(Context con, CallActionHandler actionHandler, int key) {
        return getVideoBase(con, actionHandler, key, true);
    }

    /**
     * Any key outside 1 to 6, including 0 and negative numbers, produces Template0CallLayout. This
     * switch has to stay in step with the enum-based one so that both lookups agree.
     */
    public static BaseCallView getVideoBase(Context con, CallActionHandler actionHandler, int key, boolean isHandle) {
        BaseCallView callLayout;
        switch (key) {
            case 1:
                callLayout = new Template1Layout(con, actionHandler);
                break;
            case 2:
                callLayout = new Template2Layout(con, actionHandler);
                break;
            case 3:
                callLayout = new Template3Layout(con, actionHandler);
                break;
            case 4:
                callLayout = new Template4Layout(con, actionHandler);
                break;
            case 5:
                callLayout = new HalloweenTemplateLayout(con, actionHandler);
                break;

            case 6:
                callLayout = new BaseCallView(con, actionHandler);
                break;
            default:
                callLayout = new Template0CallLayout(con, actionHandler, isHandle);
                break;
        }

        return callLayout;
    }
}
