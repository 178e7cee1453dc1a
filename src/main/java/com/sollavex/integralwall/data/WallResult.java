/*
 * Base of every answer type. isResultOk is the single success test, comparing code with 0.
 */
package com.sollavex.integralwall.data;

/**
 * The envelope of every wall API answer: {"code": int, "msg": string, "data": ...}. Code 0 means
 * success; the subclasses add the "data" they read.
 */
public class WallResult {
    public int code;
    public String msg;

    public boolean isResultOk() {
        return code == 0;
    }
}
