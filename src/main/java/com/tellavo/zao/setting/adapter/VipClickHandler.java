package com.tellavo.zao.setting.adapter;

/**
 * Told when the user taps the VIP row of the settings header.
 */
public interface VipClickHandler {
    void onVipRequired();
}
