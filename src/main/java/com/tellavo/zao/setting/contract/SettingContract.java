/*
 * Defines the callbacks a settings screen implements so a presenter can hand back results, with
 * one success and one error method per request. The requests cover setting items, reading and
 * writing the task-finish status, personal data, and a user list. Most error callbacks carry the
 * server code and message with the throwable, but the settings-list error carries only the
 * throwable.
 */
package com.tellavo.zao.setting.contract;

import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.models.account.PersonalData;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.setting.SettingItem;
import com.tellavo.zao.mvp.MvpCallback;

import java.util.List;

public interface SettingContract {

  interface SettingView extends MvpCallback {

    void onSettingsLoaded(List<SettingItem> settingItems);

    void onSettingsError(Throwable e);

    void onTaskFinishLoaded(int status);

    void onTaskFinishError(int code, String msg, Throwable e);

    void onTaskFinishSet(int status);

    void onSetTaskFinishError(int code, String msg, Throwable e);

    /* 加载用户信息 */

    void onPersonalDataLoaded(PersonalData personalData);

    void onPersonalDataError(int code, String msg, Throwable e);

    void onUserLoaded(PagedResult<User> list);

    void onUserError(int code, String msg, Throwable e);

  }

}
