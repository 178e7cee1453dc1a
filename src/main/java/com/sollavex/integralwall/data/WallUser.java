/*
 * Holds the wall account: number, token, nickname, avatar, status, uk and a nested UserInfo. It is
 * Serializable so it can ride as an Intent extra, as MainActivity reads it from "wall_login_done".
 * Like UserInfo, it declares no serialVersionUID, so changing its fields changes the computed one.
 */
package com.sollavex.integralwall.data;

import java.io.Serializable;

/**
 * The wall account ("data" of the login answers). A visitor has no phone number; a user who logged
 * in with a phone has one, and only then counts as registered.
 */
public class WallUser implements Serializable {
    private String number;
    private String token;
    private String nickname;
    private String avatar;
    private int userStatus;
    private String uk;
    private UserInfo userInfo;

    /**
     * An empty string counts the same as null, so an account whose number is "" is not registered
     * either.
     */
    public boolean isRegist() {
        return number != null && number.length() > 0;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getUk() {
        return uk;
    }

    public void setUk(String uk) {
        this.uk = uk;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
