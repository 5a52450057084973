/*
 * Models the settings page JSON as a nullable list of sections, each holding a nullable list of
 * SettingItem entries.
 */
package com.tellavo.zao.models

import com.tellavo.zao.models.setting.SettingItem
import com.google.gson.annotations.SerializedName

/**
 * 设置页面
 */
class SettingList {
        @SerializedName("sections") var sections: List<SettingSection>? = null

    class SettingSection : IModel {
            @SerializedName("items") var subList: List<SettingItem>? = null
    }
}
