package com.sollavex.integralwall.data;

/**
 * Answer of POST /api/v1/captcha; nothing but the envelope is read.
 */
public class CaptchaResult extends WallResult {
}
