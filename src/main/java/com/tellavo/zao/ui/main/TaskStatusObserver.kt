/*
 * Observer that forwards each app-config update, a JSON object paired with an enabled flag, to
 * AppConfigManager.applyConfigAsync; MainActivity observes with it.
 */
package com.tellavo.zao.ui.main

import androidx.lifecycle.Observer

import com.google.gson.JsonObject

internal object TaskStatusObserver : Observer<Pair<JsonObject, Boolean>> {
    public override fun onChanged(configs: Pair<JsonObject, Boolean>) {
        onTaskStatusChanged(configs)
    }

    fun onTaskStatusChanged(configs: Pair<JsonObject, Boolean>) {
        val (config, enabled) = configs
        AppConfigManager.applyConfigAsync(config, enabled)
    }
}
