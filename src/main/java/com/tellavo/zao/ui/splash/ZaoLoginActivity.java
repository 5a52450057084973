/*
 * Runs the phone-number and SMS-code login screen, from requesting a code through to opening the
 * main screen. The LoginConfigRes passed to start is read back in applyLoginConfig, which sets the
 * agreement URLs, the country-code spinner and chinaMode; chinaMode decides how phone length is
 * checked everywhere else. Text watchers track phoneLength and codeLength and switch the get-code
 * and verify buttons on or off. A successful sendCode starts a CountdownThread that posts ticks to
 * CountdownHandler on the main thread. Verifying runs login, then loadUserInfo, then
 * loadTabConfigAndOpenMain, each step starting only from the previous one's success callback.
 */
package com.tellavo.zao.ui.splash;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.api2.LogApi;
import com.tellavo.zao.common.EventTracker;
import com.tellavo.zao.core.SecurityCollector;
import com.tellavo.zao.models.account.LoginConfigRes;
import com.tellavo.zao.models.account.LoginRes;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.setting.api.SettingApi;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.ui.main.AppConfigManager;
import com.tellavo.zao.ui.main.MainActivity;
import com.tellavo.zao.ui.web.WebActivity;
import com.tellavo.zao.util.CollectionUtils;
import com.tellavo.zao.util.DebouncedClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mm.util.StringUtils2;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ZaoLoginActivity extends BaseActivity {


  private EditText phoneInput;
  private EditText codeInput;
  private TextView getCodeView;
  private TextView verifyView;
  private LinearLayout phoneLayout;
  private TextView userProtocolView;
  private TextView privacyProtocolView;
  private ImageView backButton;
  private ImageView clearButton;
  private TextView showTextView;
  private Spinner countrySpinner;

  /**
   * Both lengths start at -1 until the first text change. updateVerifyButton compares them to
   * exact values, so -1 keeps verify disabled.
   */
  private int phoneLength = -1;
  private int codeLength = -1;
  private String userProtocolUrl;
  private String privacyProtocolUrl;

  /**
   * When true, the phone must be exactly 11 characters; otherwise any non-empty phone is accepted.
   * It is set in applyLoginConfig and again on each spinner selection.
   */
  private boolean chinaMode = false;
  /**
   * The selected dial code. It is sent with both sendCode and verifyCode and handed to
   * RegisterActivity.
   */
  private String countryCode;

  /**
   * A non-null thread whose counter is 0 or more means a resend wait is running. The phone watcher
   * checks this before re-enabling get-code.
   */
  private CountdownThread countdownThread;
  private CountdownHandler handler;

  /**
   * Backs the spinner adapter, so a spinner position indexes straight into this list.
   */
  private List<String> countryCodes;

  /**
   * The config goes in as a Parcelable extra under the key that applyLoginConfig reads back with
   * getParcelableExtra.
   */
  public static void start(Context context, LoginConfigRes config) {
    Intent intent = new Intent(context, ZaoLoginActivity.class);
    intent.putExtra("key_login_config", config);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_login;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setTransparentStatusBar();
  }

  @Override
  protected void initListeners() {
    super.initListeners();
    phoneInput = findViewById(R.id.phoneEt);
    codeInput = findViewById(R.id.codeEt);
    getCodeView = findViewById(R.id.getCodeTv);
    verifyView = findViewById(R.id.verifyTv);
    phoneLayout = findViewById(R.id.phoneLayout);
    userProtocolView = findViewById(R.id.userTv);
    privacyProtocolView = findViewById(R.id.privacyTv);
    showTextView = findViewById(R.id.showTxtTv);
    countrySpinner = findViewById(R.id.countryCodeSpinner);
    backButton = findViewById(R.id.backImg);
    clearButton = findViewById(R.id.clearImg);
  }

  @Override
  protected void initPresenter() {
    super.initPresenter();
    // The handler is created here, before any CountdownThread can start, because run posts to it
    // from its first step.
    handler = new CountdownHandler(this);
    applyLoginConfig();
  }

  @Override
  protected void initData() {
    super.initData();

    phoneInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        if (editable == null) {
          return;
        }

        // phoneLength is stored before the branches so that updateVerifyButton at the end sees the
        // current value.
        phoneLength = editable.length();

        if (phoneLength > 0) {
          clearButton.setVisibility(View.VISIBLE);
        } else {
          clearButton.setVisibility(View.GONE);
        }

        // In china mode get-code is enabled only at exactly 11 characters; 10 or 12 characters
        // both disable it.
        if (chinaMode) {
          if (editable.length() < 11) {
            getCodeView.setClickable(false);
            getCodeView.setTextColor(getResources().getColor(R.color.login_getcode_disable));
            phoneLayout.setBackgroundResource(R.drawable.bg_login_edit);
          } else if (editable.length() == 11) {
            // While a countdown is running, the counter is 0 or more, so the button stays in its
            // countdown state. A finished thread reads -1, and so does one created but not yet
            // past its first line.
            if ((countdownThread == null) || (countdownThread.countdown.get() < 0)) {
              getCodeView.setClickable(true);
              getCodeView.setTextColor(getResources().getColor(R.color.login_getcode_available));
              phoneLayout.setBackgroundResource(R.drawable.bg_login_edit);
            }
          } else {
            getCodeView.setClickable(false);
            getCodeView.setTextColor(getResources().getColor(R.color.login_getcode_disable));
            phoneLayout.setBackgroundResource(R.drawable.bg_login_edit);
          }
        } else {
          if (editable.length() > 0) {
            if ((countdownThread == null) || (countdownThread.countdown.get() < 0)) {
              getCodeView.setClickable(true);
              getCodeView.setTextColor(getResources().getColor(R.color.login_getcode_available));
              phoneLayout.setBackgroundResource(R.drawable.bg_login_edit);
            }
          } else {
            getCodeView.setClickable(false);
            getCodeView.setTextColor(getResources().getColor(R.color.login_getcode_disable));
            phoneLayout.setBackgroundResource(R.drawable.bg_login_edit);
          }
        }
        updateVerifyButton();
      }
    });

    codeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        if (editable == null) {
          return;
        }
        codeLength = editable.length();
        updateVerifyButton();
      }
    });

    // Repeats the same length rules as updateVerifyButton, with a toast if they fail. The code
    // must always be exactly 6 characters.
    verifyView.setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onDebouncedClick(View v) {

        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        if (chinaMode) {
          if (phone.length() != 11 || code.length() != 6) {
            toastError("请输入正确手机号或验证码");
            return;
          }
        } else {
          if (phone.length() < 1 || code.length() != 6) {
            toastError("请输入正确手机号或验证码");
            return;
          }
        }

        login(phone, code);
      }
    });


    getCodeView.setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onDebouncedClick(View v) {

        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        if (chinaMode) {
          if (phone.length() != 11) {
            toastError("请输入正确手机号");
            return;
          }
        }else {
          if (phone.length() < 1) {
            toastError("请输入正确手机号");
            return;
          }
        }

        // Uses the same literal 1 and countryCode that login later passes to verifyCode.
        Flowable request = ApiClient.createService(AccountApi.class)
            .sendCode(phone, 1, countryCode);

        BaseSubscriber<ApiResult> subscriber = new BaseSubscriber<ApiResult>(ZaoLoginActivity.this, true) {
          @Override
          protected void onSuccess(ApiResult result) {
            // Interrupting the old thread makes its sleep throw, and its catch posts the finish
            // message. Only the new thread then keeps counting.
            if (countdownThread != null) {
              countdownThread.interrupt();
              countdownThread = null;
            }

            countdownThread = new CountdownThread();
            countdownThread.start();

          }
        };

        // Registering the subscription with addDisposable ties the request to the activity's
        // disposables.
        addDisposable(ApiClient.subscribeFlowable(request, subscriber));

      }
    });
    // Get-code starts unclickable until the phone watcher sees a valid number.
    getCodeView.setClickable(false);

    userProtocolView.setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onDebouncedClick(View v) {
        // The URL is set only from the login config, so with no config it stays empty and the user
        // gets this toast.
        if (StringUtils2.isEmpty(userProtocolUrl)){
          toastError("数据加载中，请稍候...");
          return;
        }
        WebActivity.Companion.openWithTitleNoSession(ZaoLoginActivity.this, userProtocolUrl, "用户协议");
      }
    });

    privacyProtocolView.setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onDebouncedClick(View v) {
        if (StringUtils2.isEmpty(privacyProtocolUrl)){
          toastError("数据加载中，请稍候...");
          return;
        }

        WebActivity.Companion.openWithTitleNoSession(ZaoLoginActivity.this, privacyProtocolUrl, "隐私协议");
      }
    });

    backButton.setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onDebouncedClick(View v) {
        finish();
      }
    });
    clearButton.setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onDebouncedClick(View v) {
        phoneInput.setText("");
      }
    });
  }

  /**
   * Sends phone, country code and code, plus the avatar and refresh token currently held by
   * AccountManager. If registered is 0, the screen opens RegisterActivity with the registerId and
   * stays open. Otherwise it stores the session and starts loadUserInfo and the online log side by
   * side. The online log is not added to the disposables, and both of its results are ignored.
   */
  private void login(String phoneNumber, String code) {
    addDisposable(ApiClient.subscribeFlowable(
        ApiClient.createService(AccountApi.class)
            .verifyCode(phoneNumber, 1, countryCode, code, AccountManager.getInstance().getAvatar(),
                    AccountManager.getInstance().getRefreshToken()),
        new BaseSubscriber<ApiResult<LoginRes>>(ZaoLoginActivity.this, true) {
          @Override
          protected void onSuccess(ApiResult<LoginRes> result) {

            // The E1 and E2 suffixes tell a null result apart from a result with null data.
            if (result == null) {
              toastError("登录错误，请稍后再试E1");
              return;
            }
            if (result.getData() == null) {
              toastError("登录错误，请稍后再试E2");
              return;
            }

            LoginRes loginRes = result.getData();
            if (loginRes.getRegistered() == 0) {
              RegisterActivity.start(ZaoLoginActivity.this, phoneNumber, countryCode, loginRes.getRegisterId());
            } else {
              // The session from the response is stored through setUserId before the user-info
              // request is issued.
              AccountManager.getInstance().setUserId(loginRes.getSession());
              loadUserInfo();
              ApiClient.subscribe(ApiClient.createService(LogApi.class).sendOnlineLog("online"),
                  new BaseSubscriber<ApiResult>() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                    }

                    @Override
                    protected void onFailure(int status, String message, DialogInfo dialogInfo) {
                    }
                  });
            }
          }
        }
    ));
  }

  /**
   * On success it stores the user, clears the previous media and verify selections, then moves on
   * to the tab config. On an empty result it only toasts, leaving the user on this screen.
   */
  private void loadUserInfo() {
    addDisposable(ApiClient.subscribeFlowable(ApiClient.createService(AccountApi.class).getUserInfoSingle(),
        new BaseSubscriber<ApiResult<User>>(ZaoLoginActivity.this, true) {
          @Override
          protected void onSuccess(ApiResult<User> userResult) {
            if (userResult == null || userResult.getData() == null) {
              toastError("获取用户信息错误，请稍后再试");
              return;
            }
            User user = userResult.getData();
            // Runs before saveUser, so the nickname passed here is the one AccountManager held
            // before this user was saved.
            SecurityCollector
                .collectSecurity("login", user.getUserId(), AccountManager.getInstance().getNickname());
            EventTracker.trackLogin();
            // The whole user is kept as JSON under one key, and the avatar is also stored on its
            // own.
            KvStorage.putAppValue("account_login_user_data", (Object) new Gson().toJson(user));
            KvStorage.putAppValue("avatar", (Object) user.getAvatar());
            AccountManager.getInstance().saveUser(user);

            FeatureConfigs.INSTANCE.saveShareFeature(user.getFeatureInfo());
            // reset the previously selected media and verify data
            FeatureConfigs.INSTANCE.setSelectedMedia(null);
            FeatureConfigs.INSTANCE.setShareMedia(null);
            FeatureConfigs.INSTANCE.setVerifyInfo(null);
            loadTabConfigAndOpenMain();
          }
        }
    ));
  }

  /**
   * Requests app config for the single key "114", joined by CollectionUtils. MainActivity opens
   * whether or not the config arrives.
   */
  private void loadTabConfigAndOpenMain() {
    ArrayList<String> keys = new ArrayList<>();
    keys.add("114");
    Observable<ApiResult<JsonElement>> request = ApiClient.createService(SettingApi.class)
        .getAppConfig(CollectionUtils.join(keys));
    ApiResultCallback<JsonElement> callback = new ApiResultCallback<JsonElement>() {
      @Override
      public void onSuccess(JsonElement result) {
        if (result instanceof JsonObject) {
          ContentValues changedValues = new ContentValues();
          AppConfigManager.INSTANCE.applyTabControlConfig((JsonObject) result, changedValues);
          // Values are written only when applyTabControlConfig filled at least one entry into
          // changedValues.
          if (changedValues.size() > 0) {
            KvStorage.putAppValues(changedValues);
          }
        }
        // open the main screen
        startActivity(new Intent(ZaoLoginActivity.this, MainActivity.class));
        finish();
      }

      @Override
      public void onFailure(int code, String message, Throwable t) {
        // A failure reuses the success path with null. null fails the instanceof check, so no
        // config is applied, but MainActivity still opens and this screen finishes.
        onSuccess(null);
      }
    };
    addDisposable(callback);
    // The request runs on the IO scheduler, and the callback, which starts an activity, runs on
    // the main thread.
    request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
  }

  private void applyLoginConfig() {

    LoginConfigRes config = getIntent().getParcelableExtra("key_login_config");
    // The text view is shown only for a non-empty showTxt; otherwise it keeps the visibility set
    // in the layout. VdsAgent is told about the visibility change as well.
    if (config != null && !StringUtils2.isEmpty(config.getShowTxt())) {
      showTextView.setVisibility(View.VISIBLE);
      VdsAgent.onSetViewVisibility(showTextView, View.VISIBLE);
      showTextView.setText(config.getShowTxt());
    }

    if (config != null) {
      userProtocolUrl = config.getUseProtocol();
      privacyProtocolUrl = config.getPriacyProtocol();
      countryCodes = config.getCountryCodes();
    }

    // A missing config or an empty list falls back to a single "+86" entry and china mode with an
    // 11-character limit.
    if (CollectionUtils.isEmpty(countryCodes)) {
      countryCodes = new ArrayList<>();
      countryCodes.add("+86");
      countryCode = "+86";
      chinaMode = true;
      setPhoneMaxLength(11);
    } else {
      // The first entry becomes the default, matching spinner position 0.
      countryCode = countryCodes.get(0);

      if ("+86".equals(countryCode)) {
        chinaMode = true;
        setPhoneMaxLength(11);
      } else {
        chinaMode = false;
        // Codes other than "+86" allow up to 100 characters.
        setPhoneMaxLength(100);
      }
    }


    ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(context, R.layout.login_spinner_display_style, R.id.displayTxtTv, countryCodes);
    countryAdapter.setDropDownViewResource(R.layout.login_spinner_drop_style);
    countrySpinner.setAdapter(countryAdapter);
    countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      @Instrumented
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemSelected(this, parent, view, position, id);
        // position maps into countryCodes because the adapter was built from that same list.
        countryCode = countryCodes.get(position);

        if ("+86".equals(countryCode)) {
          chinaMode = true;
          setPhoneMaxLength(11);
        } else {
          chinaMode = false;
          setPhoneMaxLength(100);
        }

        // Clearing both fields fires the watchers with length 0. They reset phoneLength and
        // codeLength and disable both buttons under the new mode.
        phoneInput.setText("");
        codeInput.setText("");
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  /**
   * Only restyles the verify button and leaves the fields untouched. In china mode, phone 11 with
   * code 6 enables it, while phone 10 with code 6 disables it. In other modes, phone 1 with code 6
   * is already enough.
   */
  private void updateVerifyButton() {
    if (chinaMode) {
      if (phoneLength == 11 && codeLength == 6) {
        verifyView.setClickable(true);
        verifyView.setTextColor(getResources().getColor(R.color.login_verify_tv_available));
        verifyView.setBackgroundResource(R.drawable.bg_login_verify_available);
      } else {
        verifyView.setClickable(false);
        verifyView.setTextColor(getResources().getColor(R.color.login_verify_tv_disable));
        verifyView.setBackgroundResource(R.drawable.bg_login_verify_diable);
      }
    } else {
      if (phoneLength > 0 && codeLength == 6) {
        verifyView.setClickable(true);
        verifyView.setTextColor(getResources().getColor(R.color.login_verify_tv_available));
        verifyView.setBackgroundResource(R.drawable.bg_login_verify_available);
      } else {
        verifyView.setClickable(false);
        verifyView.setTextColor(getResources().getColor(R.color.login_verify_tv_disable));
        verifyView.setBackgroundResource(R.drawable.bg_login_verify_diable);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Interrupting the thread makes it post its finish message and stop. The handler's weak
    // reference ignores that message once the activity is gone.
    if (countdownThread != null) {
      countdownThread.interrupt();
      countdownThread = null;
    }
  }

  /**
   * The null guard covers calls that arrive before initListeners has bound the view.
   */
  public void setGetCodeEnabled(boolean enabled) {
    if (getCodeView != null) {
      getCodeView.setClickable(enabled);
      if (enabled) {
        getCodeView.setTextColor(getResources().getColor(R.color.login_getcode_available));
      } else {
        getCodeView.setTextColor(getResources().getColor(R.color.login_getcode_disable));
      }
    }
  }

  public void setGetCodeText(String txt) {
    if (getCodeView != null) {
      getCodeView.setText(txt);
    }
  }

  /**
   * Replaces all existing filters with a single LengthFilter. A filter limits new edits and does
   * not shorten text already in the field, which the spinner path clears right afterwards.
   */
  private void setPhoneMaxLength(int maxLength) {
    if (phoneInput == null) {
      return;
    }

    phoneInput.setFilters(new InputFilter[]{
        new InputFilter.LengthFilter(maxLength) {}
    });
  }

  // Counts the resend delay down once per second and reports each step to the handler
  class CountdownThread extends Thread {

    /**
     * The counter is -1 before run sets it to 60, and it ends at -1 again after the last tick.
     */
    AtomicInteger countdown = new AtomicInteger(-1);

    @Override
    public void run() {
      super.run();

      // Tick messages carry 60, 59 … 0, which is 61 messages about one second apart. Decrementing
      // from 0 gives -1, which ends the loop and sends message 2.
      countdown.set(60);

      try {
        while (countdown.get() >= 0) {
          // The AtomicInteger itself is sent as obj. The handler turns it into text when the
          // message is dispatched, so the label shows the counter's value at that moment.
          handler.sendMessage(handler.obtainMessage(1, countdown));
          sleep(1000);
          countdown.addAndGet(-1);
        }
        handler.sendMessage(handler.obtainMessage(2, 0));
      } catch (Exception e) {
        handler.sendMessage(handler.obtainMessage(2, 0));
      }

    }
  }

  /**
   * Static and holding only a WeakReference, so queued messages do not keep the activity
   * reachable.
   */
  private static class CountdownHandler extends Handler {

    private WeakReference<ZaoLoginActivity> activityRef;

    CountdownHandler(ZaoLoginActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void dispatchMessage(Message msg) {
      ZaoLoginActivity activity = activityRef.get();
      // Messages that arrive after the activity has been collected are dropped.
      if (activity == null) {
        return;
      }

      // 1: countdown tick, 2: countdown finished
      switch (msg.what) {
        case 1:
          // Shows the remaining seconds, for example "60s", and keeps the button disabled on every
          // tick.
          activity.setGetCodeText(msg.obj + "s");
          activity.setGetCodeEnabled(false);
          break;

        case 2:
          // Restores the label and enables the button regardless of the phone length currently
          // entered.
          activity.setGetCodeText("发送验证码");
          activity.setGetCodeEnabled(true);
          break;

        default:
          break;
      }
    }
  }

}
