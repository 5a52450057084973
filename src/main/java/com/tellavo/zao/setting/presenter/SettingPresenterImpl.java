/*
 * Drives the settings screen: each public method sends one network request, updates shared app
 * state on success, and reports the outcome to the held view. loadSettings flattens the server's
 * sectioned setting list, flags the edges of each section and caches the items, and falls back to
 * that cache when the request fails. The other requests go through subscribeLegacy with an
 * ApiResultCallback. Task-finish results are mirrored into PushReceiver.showCount so that the
 * static value follows the server.
 */
package com.tellavo.zao.setting.presenter;

import android.annotation.SuppressLint;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.api2.SocialApi;
import com.tellavo.zao.api2.UserApi;
import com.tellavo.zao.database.repository.SettingItemRepository;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.models.SettingList;
import com.tellavo.zao.models.account.PersonalData;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.setting.SettingItem;
import com.tellavo.zao.mvp.BasePresenter;
import com.tellavo.zao.push.PushReceiver;
import com.tellavo.zao.setting.api.SettingApi;
import com.tellavo.zao.setting.contract.SettingContract;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.util.event.EventBus;
import com.tellavo.zao.util.event.model.EventMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class SettingPresenterImpl extends BasePresenter {

  /**
   * Set once in the constructor. loadPersonalData and loadTaskFinish check it for null before
   * calling, while the other callbacks call it directly.
   */
  private SettingContract.SettingView view;

  public SettingPresenterImpl(Lifecycle lifecycle, SettingContract.SettingView view) {
    super(lifecycle);
    this.view = view;
  }

  /**
   * 拉去用户个人信息
   */
  public void loadPersonalData() {
    subscribeLegacy(ApiClient.createService(UserApi.class).getPersonalData(),
        new ApiResultCallback<PersonalData>() {
          @Override
          public void onSuccess(PersonalData data) {
            // On a null payload the current user, the event and the stored avatar are left
            // untouched, and the view is not called.
            if (data != null) {
              // The current account's user is cast to User and changed in place with the fetched
              // avatar, name and feature info, then passed to updateUser.
              User user = (User) AccountManager.getInstance().getCurrentUser();

              user.setAvatar(data.getAvatar());
              user.setName(data.getName());
              user.setFeatureInfo(data.getFeatureInfo());

              AccountManager.getInstance().updateUser(user);

              // Posts the fetched data on the event bus under event code 5, after the account
              // update.
              EventBus.post(new EventMessage(5, data));

              // The avatar is also written to app key-value storage, and the feature info is
              // handed to FeatureConfigs, separate from the account object.
              KvStorage.putAppValue("avatar", data.getAvatar());
              FeatureConfigs.INSTANCE.saveShareFeature(data.getFeatureInfo());
            }
            if (view != null && data != null) {
              view.onPersonalDataLoaded(data);
            }
          }

          @Override
          public void onFailure(int code, String msg, Throwable e) {
            if (view != null) {
              view.onPersonalDataError(code, msg, e);
            }

          }
        });
  }

  @SuppressLint("CheckResult")
  public void loadSettings() {
    // The request and the conversion in map, including the repository write, run on the io
    // scheduler, and only the view callbacks switch to the main thread; the subscription is
    // registered through addDisposable.
    addDisposable(ApiClient.createService(SettingApi.class).getSettingPage()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .map(new Function<ApiResult<SettingList>, List<SettingItem>>() {
          @Override
          public List<SettingItem> apply(ApiResult<SettingList> result) throws Exception {
            return toSettingItems(result);
          }
        })
        .onErrorResumeNext(
            new Function<Throwable, ObservableSource<? extends List<SettingItem>>>() {
              // Receives any error from the request or from toSettingItems, including the
              // exception thrown when the payload is null. The cached list is used only when it is
              // non-empty, and its first and last items are flagged as a whole list, not per
              // section.
              @Override
              public ObservableSource<? extends List<SettingItem>> apply(Throwable e)
                  throws Exception {
                // 请求失败时回退到本地缓存的设置项
                List<SettingItem> items = new SettingItemRepository().loadAll();
                if (items != null && items.size() > 0) {
                  items.get(0).setFirstItem(true);
                  items.get(items.size() - 1).setLastItem(true);
                  return Observable.just(items);
                }
                // With no cache, the view gets a generic throwable carrying a retry message
                // instead of the original cause.
                return Observable.error(new Throwable("请求错误，请重试!"));
              }
            })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<SettingItem>>() {
          @Override
          public void accept(List<SettingItem> settingItems) {
            view.onSettingsLoaded(settingItems);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable e) throws Exception {
            view.onSettingsError(e);
          }
        }));
  }

  /**
   * Flattens the sections in order and flags the first and last item of each section. For example,
   * sections holding [A, B] and [C] give A first, B last, and C both first and last. A section
   * with a null sub-list is skipped.
   */
  private List<SettingItem> toSettingItems(ApiResult<SettingList> result) {
    List<SettingItem> items = new ArrayList<>();
    List<SettingList.SettingSection> sections = result.getData().getSections();

    if (sections != null) {
      for (int i = 0; i < sections.size(); i++) {
        List<SettingItem> list = sections.get(i).getSubList();
        if (list != null) {
          for (int j = 0; j < list.size(); j++) {
            SettingItem item = list.get(j);
            if (j == 0) {
              item.setFirstItem(true);
            }
            if (j == list.size() - 1) {
              item.setLastItem(true);
            }
            items.add(list.get(j));
          }
        }
      }
    }
    // Only a non-empty result is saved to the repository; an empty one is still returned to the
    // view but leaves the stored items as they were.
    if (items.size() > 0) {
      SettingItemRepository repository = new SettingItemRepository();
      repository.saveSettings(items);
    }
    return items;
  }

  /**
   * 加载任务完成设置
   */
  public void loadTaskFinish() {
    subscribeLegacy(ApiClient.createService(SettingApi.class).getNotificationSettings(),
        new ApiResultCallback<JsonObject>() {
          @Override
          public void onSuccess(JsonObject data) {
            // Reads task_finish as an int and stores it in PushReceiver.showCount as well as
            // passing it to the view; if the key is absent, get returns null and the getAsInt call
            // throws.
            int taskFinish = PushReceiver.showCount = data.get("task_finish").getAsInt();
            if (view != null) {
              view.onTaskFinishLoaded(taskFinish);
            }
          }

          @Override
          public void onFailure(int code, String msg, Throwable e) {
            if (view != null) {
              view.onTaskFinishError(code, msg, e);
            }
          }
        });
  }

  /**
   * 设置任务完成状态
   */
  public void setTaskFinish(final int status) {
    // The int status is sent as its decimal string. showCount changes only after a successful
    // response, so a failed request leaves the local value unchanged.
    subscribeLegacy(ApiClient.createService(SettingApi.class).setTaskFinished("" + status),
        new ApiResultCallback<JsonElement>() {
          @Override
          public void onSuccess(JsonElement data) {
            PushReceiver.showCount = status;
            view.onTaskFinishSet(status);
          }

          @Override
          public void onFailure(int code, String msg, Throwable e) {
            view.onSetTaskFinishError(code, msg, e);
          }
        });
  }

  public void loadUser() {
    // The users handed to onUserLoaded come from SocialApi's block list, passed through unchanged.
    subscribeLegacy(ApiClient.createService(SocialApi.class).getBlockList(),
        new ApiResultCallback<PagedResult<User>>() {
          @Override
          public void onSuccess(PagedResult<User> data) {
            view.onUserLoaded(data);
          }

          @Override
          public void onFailure(int code, String msg, Throwable e) {
            view.onUserError(code, msg, e);
          }
        });
  }
}
