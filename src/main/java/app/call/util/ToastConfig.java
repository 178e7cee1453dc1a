/*
 * Carries the gravity, x and y offsets and duration that ToastUtils applies over its own defaults
 * when a config is passed.
 */
package app.call.util;

/**
 * Toast配置项实体对象
 */
public class ToastConfig {

    private int gravity;
    private int xOffset;
    private int yOffset;
    private int duration;

    public int getGravity() {
        return gravity;
    }


    public int getXOffset() {
        return xOffset;
    }


    public int getYOffset() {
        return yOffset;
    }


    public int getDuration() {
        return duration;
    }

}
