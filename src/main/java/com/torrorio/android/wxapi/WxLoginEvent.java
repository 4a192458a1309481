/*
 * Carries the auth code from a successful WeChat login response to EventBus subscribers.
 */
package com.torrorio.android.wxapi;

public class WxLoginEvent {
    public String code;

    public WxLoginEvent(String code) {
        this.code = code;
    }
}
