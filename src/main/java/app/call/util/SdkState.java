/*
 * Holds one static int, level, shared across the whole process.
 */
package app.call.util;

public final class SdkState {
    public static int level;

    public SdkState() {
    }
}
