/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which can't be had here.
 * The stand-in ads use no targeting, so a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The code a load reports when the request names no ad unit. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    /**
     * Unlike the real AdRequest.Builder, it has no setters such as addKeyword.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
