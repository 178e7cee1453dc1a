/*
 * Holds the app id WallDownloadHelper passes to AdTaskManager on its first offer fetch.
 */
package app.call.util;

public final class OfferWallConfig {
    /**
     * protected in a final class means this is only reachable from this package. It is not final,
     * so it can be reassigned.
     */
    protected static String appId = "YOUR_APP_ID";
}
