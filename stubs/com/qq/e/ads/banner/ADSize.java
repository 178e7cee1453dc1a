/*
 * Stand-in for the GDT ad SDK's banner size (com.qq.e.ads.banner.ADSize); the real SDK can't be had
 * here.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
