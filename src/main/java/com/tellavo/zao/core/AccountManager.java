/*
 * Keeps the logged-in user and two session pairs, a login session and a guest id with its session,
 * in memory and mirrored in the key-value store under fixed keys. The constructor loads all of
 * them from storage. Most write methods persist first and update the field only when the store
 * reports success; saveUser instead sets the user and notifies listeners without persisting, and
 * saveCredentials edits the user and persists without checking the result. Listeners keyed by
 * owner get onLogin and onLogout, and logout also sends a server request and clears every stored
 * value. A device id comes from app info once the app is initialised, otherwise from a UUID cached
 * in preferences.
 */
package com.tellavo.zao.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tellavo.zao.account.AccountListener;
import com.tellavo.zao.account.AccountService;
import com.tellavo.zao.account.AccountUser;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.splash.UserProtocolActivity;
import com.tellavo.zao.util.AppInfoHelper;
import com.tellavo.zao.util.Md5Utils;
import com.tellavo.zao.util.ZaoLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class AccountManager implements AccountService<User> {
  private User user;
  /**
   * Keyed by owner object, so adding again with the same owner replaces its listener;
   * ConcurrentHashMap rejects a null owner or listener with an exception.
   */
  private Map<Object, AccountListener<User>> listeners = new ConcurrentHashMap<>();
  /**
   * Volatile so a session written by setUserId or cleared by logout is seen by other threads
   * calling isLogin or getNickname.
   */
  private volatile String loginSession;
  private String guestUserId;
  private String guestSession;
  /**
   * Loaded lazily by obtainUniqueId and null until then.
   */
  private String uniqueId;

  @Override public AccountUser getCurrentUser() {
    return getUser();
  }

  public AccountManager() {
    init();
  }

  @Override public void init(Context context) {
    openUserProtocol(context);
  }

  /**
   * Every read defaults to null, so on a fresh install all fields stay null and isLogin is false.
   */
  public void init() {
    ZaoLog.logDebugTag("AccountManager", "accountManger:init");
    String userData = KvStorage.getAppString("account_login_user_data", null);
    user = parseUser(userData);
    loginSession = KvStorage.getAppString("account_login_user_session", null);
    ZaoLog.logError("初始化账号 " + (user == null) + "  userData=" + userData + "  hasLoginSession=" + !TextUtils.isEmpty(loginSession));
    guestUserId = KvStorage.getAppString("account_guest_user_id", null);
    guestSession = KvStorage.getAppString("account_guest_user_session", null);
  }

  /**
   * Returns null for empty input and for a record whose user id is empty, so such stored data
   * counts as no user; malformed JSON makes Gson throw, which reaches init and the constructor.
   */
  private User parseUser(String userData) {
    if (!TextUtils.isEmpty(userData)) {
      User u = new Gson().fromJson(userData, User.class);
      if (u != null && !TextUtils.isEmpty(u.getUserId())) {
        return u;
      }
    }
    return null;
  }

  /**
   * Stores the value as the login session, not in the user record; the field changes only if the
   * write succeeded, so memory never holds a session the store rejected.
   */
  @Override public void setUserId(String userId) {
    boolean suc = KvStorage.putAppValue("account_login_user_session", userId);
    if (suc) {
      this.loginSession = userId;
    }
  }

  @Override public void addAccountListener(Object owner, AccountListener<User> accountListener) {
    listeners.put(owner, accountListener);
  }

  @Override public void removeAccountListener(Object owner) {
    listeners.remove(owner);
  }

  /**
   * Iterating over a copy gives a fixed snapshot, so listeners added or removed during onLogin do
   * not change who is called this round.
   */
  @Override public void saveUser(User user) {
    ZaoLog.logDebugTag("AccountManager", "accountManger:login");
    this.user = user;
    for (AccountListener<User> listener : new ArrayList<>(listeners.values())) {
      listener.onLogin(user);
    }
  }

  /**
   * Listeners are notified before anything is cleared, so during onLogout getUser and isLogin
   * still report the old account; passing false skips only the server call.
   */
  @Override public void setRemember(boolean isLogout) {
    // 仅仅退出登录需要通知服务器
    if (isLogout) {
      requestRemoteLogout();
    }
    for (AccountListener<User> listener : new ArrayList<>(listeners.values())) {
      listener.onLogout();
    }

    // 用户本地数据清空
    KvStorage.putAppValue("account_login_user_data", null);
    KvStorage.putAppValue("account_login_user_session", null);
    KvStorage.putAppValue("avatar", null);
    user = null;
    this.loginSession = null;

    // 清空访客信息
    KvStorage.putAppValue("account_guest_user_id", null);
    KvStorage.putAppValue("account_guest_user_session", null);
    this.guestUserId = null;
    this.guestSession = null;
  }

  @Override public void logout() {
    setRemember(true);
  }

  /**
   * A null user throws at the log line before anything is stored.
   */
  @Override public void updateUser(User user) {
    ZaoLog.logDebug("accountManger:update:" + user.getUserId());
    String json = new Gson().toJson(user);
    boolean suc = KvStorage.putAppValue("account_login_user_data", json);
    if (suc) {
      this.user = user;
    }
  }

  /**
   * Does nothing without a loaded user. When either value differs both are overwritten, e.g.
   * stored avatar a.png and name Bob, called with (a.png, Ann), writes name Ann and keeps a.png;
   * passing null for one clears it. The in-memory user changes whether or not the write succeeds.
   */
  @Override public void saveCredentials(String avatar, String nickname) {
    User loginUser = this.user;
    if (loginUser == null) {
      ZaoLog.logError("loginUser == null");
      return;
    }
    String localAvatar = loginUser.getAvatar();
    String localNickname = loginUser.getName();
    boolean changeAvatar = (!TextUtils.equals(localAvatar, avatar));
    boolean changeNickname = (!TextUtils.equals(localNickname, nickname));
    if (changeAvatar || changeNickname) {
      loginUser.setName(nickname);
      loginUser.setAvatar(avatar);
      String json = new Gson().toJson(loginUser);
      KvStorage.putAppValue("account_login_user_data", json);
    }
  }

  /**
   * Hashes a fixed string, so every call returns the same value.
   */
  @Override public String getToken() {
    return Md5Utils.md5("1603");
  }

  /**
   * Empty string, not null, when no user is loaded.
   */
  @Override public String getUserId() {
    User loginUser = user;
    return loginUser != null ? loginUser.getUserId() : "";
  }

  public User getUser() {
    return user;
  }

  /**
   * Returns the login session written by setUserId or loaded in init.
   */
  @Override public String getNickname() {
    return loginSession;
  }

  /**
   * Returns the guest session recorded by updateCredentials.
   */
  @Override public String getAvatar() {
    return guestSession;
  }

  /**
   * Needs both a user record and a non-empty login session; a user set only through saveUser is
   * not enough until setUserId succeeds.
   */
  @Override public boolean isLogin() {
    return user != null && !TextUtils.isEmpty(loginSession);
  }

  /**
   * True only while both guest values are non-empty, that is after a successful updateCredentials
   * and before logout clears them.
   */
  @Override public boolean isVip() {
    return !TextUtils.isEmpty(guestSession) && !TextUtils.isEmpty(guestUserId);
  }

  /**
   * Rejects an empty id or session outright. The two keys are written separately, and memory keeps
   * the previous pair unless both writes succeed.
   */
  @Override public void updateCredentials(String userId, String session) {
    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(session)) {
      ZaoLog.logError("recordGuestUser 访客信息错误");
      return;
    }
    if (ZaoLog.isEnabled()) {
      ZaoLog.logDebug("记录访客信息 " + userId);
    }
    boolean userIdSaved = KvStorage.putAppValue("account_guest_user_id", userId);
    boolean sessionSaved = KvStorage.putAppValue("account_guest_user_session", session);
    if (userIdSaved && sessionSaved) {
      guestUserId = userId;
      guestSession = session;
    }
  }

  /**
   * 请求退出登录
   */
  private void requestRemoteLogout() {
    // Fire-and-forget: every callback only logs, so local logout goes ahead whatever the server
    // answers.
    ApiClient.subscribe(ApiClient.createService(AccountApi.class).logout(), new ApiResultCallback<JsonObject>() {
      @Override public void onSuccess(JsonObject data) {
        ZaoLog.logDebugTag("AccountManager", "---->>退出登录");
      }

      @Override public void onFailure(int code, String message, Throwable throwable) {
        ZaoLog.logDebugTag("AccountManager", "---->>退出登录: " + throwable.getMessage());
      }

      @Override
      protected void handleError(DialogInfo dialog, int code, String msg, Throwable throwable) {
        ZaoLog.logDebugTag("AccountManager", "---->>退出登录: " + throwable.getMessage());
      }
    });
  }

  public void openUserProtocol(Context context) {
    UserProtocolActivity.start(context);
  }

  @Override public String getPhone() {
    return AppInfoHelper.INSTANCE.getUserAgent();
  }

  /**
   * Uses the app-info device id once ZaoApp reports it is initialised, otherwise the persisted
   * random id from obtainUniqueId.
   */
  @Override public String getRefreshToken() {
    if (ZaoApp.isInit()) {
      return AppInfoHelper.INSTANCE.getDeviceId();
    }
    return obtainUniqueId();
  }

  /**
   * The context comes from AppDirs, so AppDirs.init must already have run. On first use a random
   * UUID is generated and saved with apply, which writes asynchronously, so later restarts return
   * the same id; afterwards the field serves it.
   */
  private String obtainUniqueId() {
    Context context = AppDirs.getApplication();
    if (uniqueId == null) {
      SharedPreferences sharedPrefs = context.getSharedPreferences("pref_unique_id", Context.MODE_PRIVATE);
      uniqueId = sharedPrefs.getString("pref_unique_id", null);
      if (uniqueId == null) {
        uniqueId = UUID.randomUUID().toString();
        sharedPrefs.edit().putString("pref_unique_id", uniqueId).apply();
      }
    }
    return uniqueId;
  }
}
