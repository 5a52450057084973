/*
 * Login screen where the user enters a phone number and a verification code, requests a code and
 * logs in. Field state such as the entered lengths, phone, token and options is exposed through
 * static accessors for the listener and callback classes built with this activity.
 * refreshLoginButton enables login only for an 11-digit phone and a 6-character code. Network
 * calls go through ServiceFactory with callback objects, and a CountdownThread posts one tick per
 * second to CountdownHandler, which relabels and disables the send-code button until the countdown
 * ends or onDestroy interrupts it.
 */
package com.tellavo.zao.ui.splash;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellavo.zao.R;

import d.d.b.a.AccountManager;
import d.d.b.b.b.AuthApi;
import d.d.b.b.b.ServiceFactory;
import d.d.b.o.d.BaseActivity;
import d.d.b.o.t.AppConfigCallback;
import d.d.b.o.t.CaptchaCallback;
import d.d.b.o.t.CodeTextWatcher;
import d.d.b.o.t.AgreementClickListener;
import d.d.b.o.t.CloseClickListener;
import d.d.b.o.t.ForgotClickListener;
import d.d.b.o.t.LoginCallback;
import d.d.b.o.t.LoginClickListener;
import d.d.b.o.t.PhoneTextWatcher;
import d.d.b.o.t.SendCodeClickListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginActivity extends BaseActivity {

    public EditText phoneInput;
    public EditText codeInput;
    public TextView sendCodeButton;
    public TextView loginButton;
    public LinearLayout container;
    public TextView agreementView;
    public TextView forgotView;
    public TextView tipView;
    public Spinner countrySpinner;
    public ImageView closeButton;

    /**
     * Token sent with the login request; null until stored through setToken.
     */
    public String token;
    public String phone;
    public String password;
    /**
     * -1 means no length has been reported yet, so the login button starts disabled.
     */
    public int phoneLength = -1;
    public int codeLength = -1;

    /**
     * Running countdown, if any; onDestroy interrupts and clears it.
     */
    public CountdownThread countdownThread;
    /**
     * Created in initData; CountdownThread reads it through getHandler on every tick, so the
     * thread must not run before initData.
     */
    public LoginActivity.CountdownHandler handler;
    public List<String> options;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {
        super.initData();
        // A Handler built with no looper binds to the looper of the thread running initData, and
        // countdown messages are handled there.
        handler = new LoginActivity.CountdownHandler(this);
        fetchAppConfig();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        codeInput.addTextChangedListener(new CodeTextWatcher(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
        // Setting the listener makes the button clickable, so apply the current state again.
        refreshLoginButton();
        sendCodeButton.setOnClickListener(new SendCodeClickListener(this));
        // setOnClickListener makes the view clickable, so the send-code button is turned off again
        // right after; it stays off until something calls setSendCodeEnabled(true) or sets it
        // clickable.
        sendCodeButton.setClickable(false);
        agreementView.setOnClickListener(new AgreementClickListener(this));
        forgotView.setOnClickListener(new ForgotClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    @Override
    public void findViews() {
        super.findViews();
        phoneInput = findViewById(R.id.phone);
        codeInput = findViewById(R.id.code);
        sendCodeButton = findViewById(R.id.sendCode);
        loginButton = findViewById(R.id.login);
        container = findViewById(R.id.container);
        agreementView = findViewById(R.id.tvAgreement);
        forgotView = findViewById(R.id.tvForgot);
        tipView = findViewById(R.id.tvTips);
        countrySpinner = findViewById(R.id.spinner);
        closeButton = findViewById(R.id.iv_close);
    }

    public final void fetchAppConfig() {
        ServiceFactory.request(ServiceFactory.create(AuthApi.class).getConfig(), new AppConfigCallback(this));
    }

    public final void fetchCaptcha() {
        ServiceFactory.request(ServiceFactory.create(AuthApi.class).getCaptcha(), new CaptchaCallback(this, this, true));
    }

    public final void refreshLoginButton() {
        // Both lengths must match exactly: a 10-digit phone, a 7-character code or the initial -1
        // all leave login disabled.
        if (phoneLength == 11 && codeLength == 6) {
            loginButton.setClickable(true);
            loginButton.setTextColor(getResources().getColor(R.color.color_ffffff));
            loginButton.setBackgroundResource(R.drawable.shape_login_enabled);
        } else {
            loginButton.setClickable(false);
            loginButton.setTextColor(getResources().getColor(R.color.color_b3ffffff));
            loginButton.setBackgroundResource(R.drawable.shape_login_disabled);
        }
    }

    public final void requestLogin(String phone, String code) {
        // The token and the device id and info from AccountManager travel with the phone and code,
        // and LoginCallback also receives the phone.
        ServiceFactory.request(ServiceFactory.create(AuthApi.class).login(phone, 1,
                token, code, AccountManager.getInstance().getDeviceId(), AccountManager.getInstance().getDeviceInfo()),
                new LoginCallback(this, this, true, phone));
    }

    /**
     * Static accessors from here on let other classes read and write this activity's state; each
     * setter returns the value it stored.
     */
    public static String setPhone(LoginActivity o, String p) {
        o.phone = p;
        return p;
    }

    public static int setPhoneLength(LoginActivity o, int p) {
        o.phoneLength = p;
        return p;
    }

    public static int setCodeLength(LoginActivity o, int p) {
        o.codeLength = p;
        return p;
    }

    public static void requestLogin(LoginActivity o, String phone, String code) {
        o.requestLogin(phone, code);
    }

    public static void refreshLoginButton(LoginActivity o) {
        o.refreshLoginButton();
    }

    public static void fetchCaptcha(LoginActivity o) {
        o.fetchCaptcha();
    }

    public static TextView getSendCodeButton(LoginActivity o) {
        return o.sendCodeButton;
    }

    public static CountdownThread getCountdownThread(LoginActivity o) {
        return o.countdownThread;
    }

    /**
     * Replaces the reference only; an earlier thread is not interrupted here.
     */
    public static CountdownThread setCountdownThread(LoginActivity o, CountdownThread thread) {
        o.countdownThread = thread;
        return o.countdownThread;
    }

    public static CountdownHandler getHandler(LoginActivity o) {
        return o.handler;
    }

    public static String setPassword(LoginActivity o, String p) {
        o.password = p;
        return p;
    }

    public static String getPhone(LoginActivity o) {
        return o.phone;
    }

    public static String setToken(LoginActivity o, String token) {
        o.token = token;
        return o.token;
    }

    public static TextView getTipView(LoginActivity o) {
        return o.tipView;
    }

    public static List setOptions(LoginActivity o, List options) {
        o.options = options;
        return o.options;
    }

    public static List getOptions(LoginActivity o) {
        return o.options;
    }

    public static Context contextOf(LoginActivity o) {
        return o.context;
    }

    public static Spinner getCountrySpinner(LoginActivity o) {
        return o.countrySpinner;
    }

    public static String getPassword(LoginActivity o) {
        return o.password;
    }

    public static EditText getPhoneInput(LoginActivity o) {
        return o.phoneInput;
    }

    public static EditText getCodeInput(LoginActivity o) {
        return o.codeInput;
    }

    public static String getToken(LoginActivity o) {
        return o.token;
    }

    public static LinearLayout getContainer(LoginActivity o) {
        return o.container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so both calls come before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the thread from its sleep; its catch block then posts message 2,
        // which is acted on only while the activity is still reachable.
        if (countdownThread != null) {
            countdownThread.interrupt();
            countdownThread = null;
        }
    }

    /**
     * The null checks cover calls made before findViews has assigned the button.
     */
    public void setSendCodeText(String text) {
        if (null != sendCodeButton) {
            sendCodeButton.setText(text);
        }
    }

    public void setSendCodeEnabled(boolean enabled) {
        if (null != sendCodeButton) {
            sendCodeButton.setClickable(enabled);
            if (enabled) {
                sendCodeButton.setTextColor(getResources().getColor(R.color.color_6496ff));
            } else {
                sendCodeButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            }
        }
    }

    /**
     * Holds the activity weakly so pending countdown messages do not keep a destroyed activity
     * reachable.
     */
    private static class CountdownHandler extends Handler {

        public WeakReference<LoginActivity> activityRef;

        public CountdownHandler(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            // Messages arriving after the activity has been collected are dropped.
            if (null == activity) return;
            switch (msg.what) {
                // Tick: msg.obj is the thread's AtomicInteger itself, so the label shows its value
                // when the message is handled, which can already be one lower than when it was
                // sent; the button stays disabled.
                case 1:
                    activity.setSendCodeText(msg.obj + "s");
                    activity.setSendCodeEnabled(false);
                    break;
                // End of countdown: restore the fixed label and make the button clickable again.
                case 2:
                    activity.setSendCodeText("发送验证码");
                    activity.setSendCodeEnabled(true);
            }
        }
    }

    public class CountdownThread extends Thread {

        /**
         * Starts at -1 and is set to 60 only once the thread runs.
         */
        public AtomicInteger seconds;

        public CountdownThread() {
            seconds = new AtomicInteger(-1);
        }

        @Override
        public void run() {
            super.run();
            seconds.set(60);
            try {
                // Ticks for 60, 59 down to 0, which is 61 messages about a second apart; after the
                // last sleep the value drops to -1 and the loop ends.
                while (seconds.get() >= 0) {
                    getHandler(LoginActivity.this).sendMessage(
                            getHandler(LoginActivity.this).obtainMessage(1, seconds));
                    Thread.sleep(1000);
                    seconds.addAndGet(-1);
                }
                // Message 2 is sent after the loop and again from the catch block, so the button
                // is restored whether the countdown finishes or is interrupted.
                getHandler(LoginActivity.this).sendMessage(
                        getHandler(LoginActivity.this).obtainMessage(2, 0));
            } catch (Exception ex) {
                getHandler(LoginActivity.this).sendMessage(
                        getHandler(LoginActivity.this).obtainMessage(2, 0));
            }
        }
    }
}
