/*
 * Wraps the WallUser returned by either login; data is the account object itself.
 */
package com.sollavex.integralwall.data;

/**
 * Answer of the visitor and phone logins: the account in "data".
 */
public class LoginResult extends WallResult {
    public WallUser data;

    public WallUser getData() {
        return data;
    }
}
