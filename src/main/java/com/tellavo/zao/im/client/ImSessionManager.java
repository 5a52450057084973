/*
 * Chooses which of two IM clients serves the session and drives login and logout. login fetches a
 * token, and the isNew value in the reply picks OldImClient or NewImClient and is kept in
 * loginType, which sendMessage later routes by. The loggingIn and loggedIn flags turn repeated
 * login calls into no-ops until logout or a failure clears them; the connectivity receiver and
 * both clients' state listeners call login again from scheduled tasks.
 */
package com.tellavo.zao.im.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.tellavo.message.SendStateCallback;
import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ImLoginApi;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.im.DbMessageHandler;
import com.tellavo.zao.im.ImMessageSender;
import com.tellavo.zao.models.im.ImToken;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.ui.splash.SplashActivity;
import com.tellavo.zao.util.NetworkUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.talvetra.momomessage.message.IMomMessage;
import com.mm.util.thread.MainThreadExecutor;
import com.mm.util.thread.Scheduler;
import com.mm.rifle.Rifle;

import java.util.List;
import java.util.UUID;

public class ImSessionManager {

    private static final int TYPE_OLD = 0;
    private static final int TYPE_NEW = 1;

    /**
     * Stays -1 until the first successful login and is not reset by logout, so sends after logout
     * still route to the last client used.
     */
    private static int loginType = -1;
    /**
     * Kept so logout can dispose a login request still in flight.
     */
    private static io.reactivex.subscribers.DisposableSubscriber loginRequest;
    private static volatile boolean loggingIn;
    private static volatile boolean loggedIn;

    private static BroadcastReceiver networkReceiver;

    /**
     * Runs only in the main process and registers once, against the application context; nothing
     * in this class unregisters it.
     */
    public static void registerNetworkReceiver() {
        if (!ZaoApp.isRunningInMainProcess()) {
            return;
        }
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    VdsAgent.onBroadcastReceiver(this, context, intent);
                    // A connectivity change starts a login only when the network is up and an
                    // account is signed in; login itself ignores the call if a login is running or
                    // done.
                    if (NetworkUtils.isNetworkAvailable() && AccountManager.getInstance().isLogin()) {
                        Scheduler.execute(2, new Runnable() {
                            @Override
                            public void run() {
                                login();
                            }
                        });
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            AppDirs.getApplication().registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * Synchronized with logout, so the flag check and the start of a request cannot interleave
     * with it; the request callbacks clear the flags later.
     */
    public static synchronized void login() {
        if (!ZaoApp.isRunningInMainProcess()) {
            return;
        }
        if (loggingIn || loggedIn) {
            return;
        }
        loggingIn = true;

        loginRequest = ApiClient.subscribeFlowable(ApiClient.createService(ImLoginApi.class).getImLoginToken(), new BaseSubscriber<ApiResult<ImToken>>(null) {
            @Override
            protected void onSuccess(ApiResult<ImToken> apiResult) {
                ImToken imToken = apiResult.getData();
                String token = imToken.getAccessToken();

                int newType = imToken.getIsNew();
                if (loginType != newType) {
                    if (loginType == TYPE_OLD) {
                        NewImClient.deactivate();
                    } else if (loginType == TYPE_NEW) {
                        OldImClient.deactivate();
                    }
                }
                // loginType changes before activation, so sendMessage routes to the new client
                // from this point on.
                loginType = newType;

                if (newType == TYPE_OLD) {
                    String host = "";
                    int port = 8443;
                    List<String> servers = imToken.getServers();
                    // The first server entry is split on ':' into host and port, so "host:9000"
                    // gives host "host" and port 9000; with no servers, an empty host and port
                    // 8443 are passed.
                    if (servers != null && servers.size() > 0) {
                        String serverInfo = servers.get(0);
                        String[] serverInfoArr = serverInfo.split(":");
                        host = serverInfoArr[0];
                        port = Integer.valueOf(serverInfoArr[1]);
                    }
                    MDLog.d("ZAO-IM", "active on success");
                    OldImClient.activate(token, host, port);
                } else if (newType == TYPE_NEW) {
                    NewImClient.activate(token);
                }
                // These flags are set for any newType, including values that activate neither
                // client.
                loggingIn = false;
                loggedIn = true;
            }

            @Override
            protected void onFailure(int code, String message, DialogInfo dialogInfo) {
                // Clearing both flags lets the next connectivity broadcast or state-listener call
                // try again.
                loggingIn = false;
                loggedIn = false;

                switch (code) {
                    // For code 1004 the account is logged out and SplashActivity starts with a
                    // tip_content extra, taken from the server message or from a string resource
                    // when that message is empty.
                    case 1004:
                        AccountManager.getInstance().logout();
                        MainThreadExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(AppDirs.getApplication(), SplashActivity.class);
                                if (!TextUtils.isEmpty(message)) {
                                    intent.putExtra("tip_content", message);
                                } else {
                                    intent.putExtra("tip_content", AppDirs.getApplication().getString(R.string.tip_kicked_out));
                                }
                                // Needed because the activity is started from the application
                                // context rather than from an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppDirs.getApplication().startActivity(intent);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Clears the flags and disposes any pending request before deactivating the client chosen by
     * loginType; a failure while deactivating is logged and reported instead of propagating.
     */
    public static synchronized void logout() {
        if (!ZaoApp.isRunningInMainProcess()) {
            return;
        }
        loggingIn = false;
        loggedIn = false;

        if (loginRequest != null) {
            loginRequest.dispose();
            loginRequest = null;
        }

        try {
            if (loginType == TYPE_OLD) {
                OldImClient.deactivate();
            } else if (loginType == TYPE_NEW) {
                NewImClient.deactivate();
            }
        } catch (Throwable t) {
            MDLog.printErrStackTrace("ZAO-IM", t);
            Rifle.reportException(t);
        }
    }

    /**
     * Routes by loginType; before any successful login the message is saved as sending, then on
     * the main thread it gets state 3 and code -1 through the handler and the callback is told it
     * failed.
     */
    public static void sendMessage(IMomMessage message, SendStateCallback callback) {
        if (loginType == TYPE_OLD) {
            OldImClient.sendMessage(message, callback);
        } else if (loginType == TYPE_NEW) {
            NewImClient.sendMessage(message, callback);
        } else {
            if (TextUtils.isEmpty(message.getId())) {
                message.setId(UUID.randomUUID().toString());
            }
            message.setSendState(1);
            // The handler is created here when missing, since ImMessageSender has none until
            // OldImClient.activate sets one.
            if (ImMessageSender.getInstance().getHandler() == null) {
                ImMessageSender.getInstance().setHandler(new DbMessageHandler());
            }
            ImMessageSender.getInstance().getHandler().onMessageSent(message);
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    message.setSendState(3);
                    IMomMessage failMessage = ImMessageSender.getInstance().getHandler()
                            .createMessage(message.getId(), 3, -1, null);
                    if (callback != null) {
                        callback.onFailed(failMessage, failMessage.getId(), 3, 3, null);
                    }
                }
            });
        }
    }
}
