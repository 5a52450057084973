/*
 * Collects a nickname to finish a phone registration whose phone, country code and register id
 * arrive as intent extras through start. initPresenter reads and checks those extras;
 * initListeners finds the views and installs the nickname filter; initData adds the text watcher
 * and click handlers to those views. Tapping verify sends the registration and stores the returned
 * session. It then fetches the user profile, saves it locally, clears the feature selections and
 * opens MainActivity.
 */
package com.tellavo.zao.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.LogApi;
import com.tellavo.zao.common.EventTracker;
import com.tellavo.zao.core.SecurityCollector;
import com.tellavo.zao.models.account.LoginRes;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs.FeatureCache;
import com.tellavo.zao.ui.choosemedia.verify.FeatureVerifyInfo;
import com.tellavo.zao.ui.main.MainActivity;
import com.tellavo.zao.util.DebouncedClickListener;
import com.google.gson.Gson;
import com.mm.util.StringUtils2;

public class RegisterActivity extends BaseActivity {

    private String phone;
    private String countryCode;
    private String registerId;

    private EditText nickNameEdit;
    private TextView verifyText;
    private FrameLayout clearLayout;
    private ImageView backImage;

    /**
     * The three values are passed under the extra keys that initPresenter reads back.
     */
    public static void start(BaseActivity activity, String phone, String countryCode, String registerId) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("key_register_id", registerId);
        intent.putExtra("key_phone", phone);
        intent.putExtra("key_country_code", countryCode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        nickNameEdit = findViewById(R.id.nickNameEt);
        verifyText = findViewById(R.id.verifyTv);
        clearLayout = findViewById(R.id.clearLayout);
        backImage = findViewById(R.id.backImg);
        setNickNameFilter(nickNameEdit);
    }

    @Override
    protected void initData() {
        super.initData();
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(s == null){
                    return;
                }
                // Any non-empty text shows the clear button and makes verify clickable with the
                // available style; empty text reverses both.
                if(s.length() > 0){
                    clearLayout.setVisibility(View.VISIBLE);
                    clearLayout.setClickable(true);
                    verifyText.setClickable(true);
                    verifyText.setTextColor(getResources().getColor(R.color.login_verify_tv_available));
                    verifyText.setBackgroundResource(R.drawable.bg_login_verify_available);
                }else {
                    clearLayout.setVisibility(View.INVISIBLE);
                    clearLayout.setClickable(false);
                    verifyText.setClickable(false);
                    verifyText.setTextColor(getResources().getColor(R.color.login_verify_tv_disable));
                    verifyText.setBackgroundResource(R.drawable.bg_login_verify_diable);
                }
            }
        });

        verifyText.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                register();
            }
        });

        clearLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                nickNameEdit.setText("");
            }
        });

        // The clear button starts hidden and unclickable because the field starts empty.
        clearLayout.setVisibility(View.INVISIBLE);
        clearLayout.setClickable(false);

        backImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        phone = getIntent().getStringExtra("key_phone");
        countryCode = getIntent().getStringExtra("key_country_code");
        registerId = getIntent().getStringExtra("key_register_id");
        // If any of the three extras is missing or empty, a message is passed to openUrl and the
        // screen closes.
        if(StringUtils2.isEmpty(phone) || StringUtils2.isEmpty(countryCode) || StringUtils2.isEmpty(registerId)){
            openUrl("注册信息错误，请稍后再试");
            finish();
        }
    }


    private void register(){
        // The nickname is trimmed, so input made only of spaces counts as empty and is rejected
        // before any request is sent.
        final String nickName = nickNameEdit.getText().toString().trim();
        if(StringUtils2.isEmpty(nickName)){
            openUrl("请输入昵称");
            return;
        }
        ApiClient.subscribe(
                ApiClient.createService(AccountApi.class).registerByPhone(phone, countryCode, AccountManager.getInstance().getAvatar(), AccountManager.getInstance().getRefreshToken(), nickName,registerId),
                new BaseSubscriber<ApiResult<LoginRes>>(this, true) {
                    @Override
                    protected void onSuccess(ApiResult<LoginRes> result) {
                        // E1 marks a null response and E2 marks a response without data, so the
                        // two failures can be told apart.
                        if (result == null) {
                            openUrl("登录错误，请稍后再试E1");
                        } else if (result.getData() == null) {
                            openUrl("登录错误，请稍后再试E2");
                        } else {
                            LoginRes loginRes = result.getData();
                            // The session from the response is stored as the user id before the
                            // profile request runs.
                            AccountManager.getInstance().setUserId(loginRes.getSession());
                            loadUserInfo();

                            // The online log is sent alongside loading the profile, and its result
                            // is ignored.
                            ApiClient.subscribe(ApiClient.createService(LogApi.class).sendOnlineLog("online"), new BaseSubscriber<ApiResult>() {
                                @Override
                                protected void onSuccess(ApiResult data) {
                                }
                            });
                        }
                    }
                });
    }

    private void loadUserInfo(){
        ApiClient.subscribe(ApiClient.createService(AccountApi.class).getUserInfoSingle(), new BaseSubscriber<ApiResult<User>>(this, true) {
            @Override
            protected void onSuccess(ApiResult<User> result) {
                if (result == null || result.getData() == null) {
                    openUrl("获取用户信息错误，请稍后再试");
                    return;
                }
                User user = result.getData();

                SecurityCollector.collectSecurity("register", user.getUserId(), AccountManager.getInstance().getNickname());
                // 事件统计-注册完成
                EventTracker.trackRegist();

                // The user is stored as JSON, with the avatar kept separately, and is also passed
                // to AccountManager.
                KvStorage.putAppValue("account_login_user_data", (Object) new Gson().toJson(user));
                KvStorage.putAppValue("avatar", (Object) user.getAvatar());
                AccountManager.getInstance().saveUser(user);

                // 更新特征信息缓存
                FeatureCache.saveShareFeature(user.getFeatureInfo());
                // Feature selections from any earlier account are cleared after the shared feature
                // info from the new profile is saved.
                FeatureCache.setSelectedMedia((FeatureMedia) null);
                FeatureCache.setShareMedia((FeatureMedia) null);
                FeatureCache.setVerifyInfo((FeatureVerifyInfo) null);

                // Registration ends by opening MainActivity and closing this screen.
                startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                finish();
            }
        });
    }


    private static void setNickNameFilter(EditText editText){
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only input whose whole source is exactly one space or one newline is dropped, as
                // when typing a single key. Pasted text such as "a b" passes unchanged.
                if ( source.toString().contentEquals( " " ) || source.toString().contentEquals( "\n" )){
                    return "";
                }
                return null;
            }
        };

        // The nickname is also capped at 12 characters.
        editText.setFilters(new InputFilter[] {filter,new InputFilter.LengthFilter(12) {}});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }
}
