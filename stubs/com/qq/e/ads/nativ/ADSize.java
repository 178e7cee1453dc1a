/*
 * Stand-in for the GDT ad SDK's native ad size (com.qq.e.ads.nativ.ADSize), in dp; the real SDK can't
 * be had here. -1 as width fills the parent, AUTO_HEIGHT as height wraps the content.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
