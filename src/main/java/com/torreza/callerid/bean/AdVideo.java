/*
 * A Video that marks itself as an ad when constructed.
 */
package com.torreza.callerid.bean;

import com.sollavex.global.table.Video;

public class AdVideo extends Video {
    public AdVideo() {
        setIsad(true);
    }
}
