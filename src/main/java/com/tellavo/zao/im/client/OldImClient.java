/*
 * Runs the MOM messaging library as the other IM client. initSdk builds the connection-state
 * listener and initializes the manager once; activate then configures host, port, session metadata
 * and key, installs the listener and a ReceiveListener, and activates with the user id and token.
 * Sending goes through ImMessageSender, whose handler activate sets.
 */
package com.tellavo.zao.im.client;

import com.galravan.mdlog.MDLog;
import com.tellavo.message.ReceiveListener;
import com.tellavo.message.SendStateCallback;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.im.DbMessageHandler;
import com.tellavo.zao.im.ImMessageSender;
import com.tellavo.zao.im.MomMessageFactory;
import com.google.gson.JsonObject;
import com.talvetra.momomessage.MOMConfiguration;
import com.talvetra.momomessage.MOMManager;
import com.talvetra.momomessage.OnStateChangeListener;
import com.talvetra.momomessage.message.IMomMessage;
import com.mm.util.thread.Scheduler;

public class OldImClient {

    private static OnStateChangeListener stateListener;
    private static volatile boolean initialized;
    private static volatile boolean active;

    private static void initSdk() {
        stateListener = new OnStateChangeListener() {
            @Override
            public void onStateChange(int state, int reason) {
                MDLog.i("ZAO-IM-OLD", "onStateChange(int state, int errorCode) ", state, reason);
                // Reasons 4, 17 and 19 schedule a full logout and login through ImSessionManager.
                if (reason == 4 || reason == 17 || reason == 19) {
                    Scheduler.execute(2, new Runnable() {
                        @Override
                        public void run() {
                            ImSessionManager.logout();
                            ImSessionManager.login();
                        }
                    });
                }
            }
        };

        // This first setup has no host and port 0; activate initializes the manager again with the
        // real server.
        MOMManager.getInstance().initWithConfiguration(AppDirs.getApplication(), new MOMConfiguration(null, 0));
    }

    /**
     * Returns at once when already active; initialized is never cleared in this class, so initSdk
     * runs once per process.
     */
    public static synchronized void activate(String token, String host, int port) {
        if (active) {
            return;
        }
        active = true;

        if (!initialized) {
            initSdk();
            initialized = true;
        }

        MDLog.i("ZAO-IM-OLD", "active");

        // A new DbMessageHandler replaces any earlier one; ImMessageSender.sendMessage needs it
        // before its first send.
        ImMessageSender.getInstance().setHandler(new DbMessageHandler());

        // The metadata is a JSON string with is_guest 0 and the account nickname under the key
        // session.
        JsonObject sessionMetaObject = new JsonObject();
        sessionMetaObject.addProperty("is_guest", 0);
        sessionMetaObject.addProperty("session", AccountManager.getInstance().getNickname());

        MOMConfiguration configuration = new MOMConfiguration(host, port);
        configuration.setData(sessionMetaObject.toString());
        configuration.setAk("YOUR_MOM_APP_KEY");
        MOMManager.getInstance().initWithConfiguration(AppDirs.getApplication(), configuration);
        MOMManager.getInstance().getMomClient().setConnectionListener(stateListener);
        // One ReceiveListener, built from a DbMessageHandler and a MomMessageFactory, is
        // registered in both handler slots.
        ReceiveListener momReceiveListener = new ReceiveListener(new DbMessageHandler(), new MomMessageFactory());
        MOMManager.getInstance().getMomClient().registerHandler(momReceiveListener, momReceiveListener);

        MOMManager.getInstance().getMomClient().activeWithUserId(AccountManager.getInstance().getUserId(), token);
    }

    /**
     * Only the client is deactivated; initialized stays true, and the listener and handler stay in
     * place.
     */
    public static synchronized void deactivate() {
        if (!active) {
            return;
        }
        active = false;
        MDLog.i("ZAO-IM-OLD", "deactive");
        MOMManager.getInstance().getMomClient().deactive();
    }

    public static synchronized void sendMessage(IMomMessage message, SendStateCallback callback) {
        MDLog.i("ZAO-IM-OLD", "sendMessage");
        ImMessageSender.getInstance().sendMessage(message, callback);
    }
}
