/*
 * Receives a toggled setting's new integer state from a settings row.
 */
package com.tellavo.zao.setting;

public interface SettingSwitchListener {

    void onSwitchChanged(int state);
}
