/*
 * Runs the Photon IM SDK as one of the two IM clients. activate sets up the SDK on first use,
 * installs a state listener and a message receiver, then logs the current user in with the token;
 * deactivate logs out, detaches the user and marks the SDK for setup again. Outgoing messages
 * become custom-body messages, are stored as sending, and have their send result written back
 * through the DbMessageHandler before the caller's callback runs on the main thread.
 */
package com.tellavo.zao.im.client;

import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.im.PhotonIMClient;
import com.galravan.photon.im.PhotonIMMessage;
import com.galravan.photon.im.messagebody.PhotonIMCustomBody;
import com.tellavo.message.MessageFactory;
import com.tellavo.message.MessageKeys;
import com.tellavo.message.SendStateCallback;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.core.MDLogConfig;
import com.tellavo.zao.im.DbMessageHandler;
import com.tellavo.zao.models.db.MomMessage;
import com.talvetra.momomessage.message.IMomMessage;
import com.mm.util.thread.MainThreadExecutor;
import com.mm.util.thread.Scheduler;

import java.util.UUID;

public class NewImClient {
    /**
     * Created once in initSdk and kept through deactivate, since initSdk creates it only when
     * null.
     */
    private static MessageFactory messageHandler;
    /**
     * Cleared by deactivate, so the next activate runs initSdk again.
     */
    private static volatile boolean initialized;
    private static volatile boolean active;

    private static PhotonIMClient.PhotonIMStateListener stateListener = new PhotonIMClient.PhotonIMStateListener() {
        @Override
        public void onStateChange(int state, int reason, String errorMsg) {
            MDLog.i("ZAO-IM-NEW", "onStateChange(%d, %d, %s)", state, reason, errorMsg);
            // States 2 and 3 schedule a full logout and login through ImSessionManager; login
            // fetches a new token and may switch to the other client.
            if (state == 2 || state == 3) {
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

    private static PhotonIMClient.PhotonIMMessageReceiver messageReceiver = new PhotonIMClient.PhotonIMMessageReceiver() {
        @Override
        public void onReceiveMessage(PhotonIMMessage photonIMMessage, String s, long receiveTime) {
            MDLog.i("ZAO-IM-NEW", "onReceiveMessage");
            try {
                MomMessage imMessage = new MomMessage();
                // Only custom bodies are read: arg1 becomes the message type and the bytes become
                // the data string; other bodies leave both unset.
                if (photonIMMessage.body instanceof PhotonIMCustomBody) {
                    imMessage.setType(((PhotonIMCustomBody) photonIMMessage.body).arg1);
                    byte[] customData = ((PhotonIMCustomBody) photonIMMessage.body).data;
                    if (customData != null) {
                        // Decoded with the platform default charset, the same one sendMessage uses
                        // to encode.
                        imMessage.setData(new String(customData));
                    }
                }
                imMessage.setFrom(photonIMMessage.from);
                imMessage.setTo(photonIMMessage.to);
                // DbMessageHandler.onMessageReceived replaces this sender-keyed session id with
                // one keyed by whichever party is not the current user.
                imMessage.setSession_id(MessageKeys.toMsgKey(photonIMMessage.from));
                imMessage.setId(photonIMMessage.id);
                imMessage.setTime(photonIMMessage.time);

                messageHandler.onMessageReceived(imMessage);
            } catch (Throwable t) {
                MDLog.printErrStackTrace("ZAO-IM-NEW", t);
            }
        }
    };

    private static void initSdk() {
        MDLog.i("ZAO-IM-NEW", "initIM");

        PhotonIMClient.getInstance().init(AppDirs.getApplication(), "YOUR_PHOTON_APP_ID");
        PhotonIMClient.getInstance().setDBMode(0);

        MDLogConfig.init(AppDirs.getApplication());
        MDLogConfig.applyConfig(false);
        MDLog.clearAllWhiteList();

        if (messageHandler == null) {
            messageHandler = new DbMessageHandler();
        }
    }

    /**
     * Does nothing when already active or when no user id is available; in the second case active
     * stays false, so a later call can try again.
     */
    public static synchronized void activate(String token) {
        if (active) {
            return;
        }

        String userId = AccountManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        active = true;

        if (!initialized) {
            initSdk();
            initialized = true;
        }
        MDLog.i("ZAO-IM-NEW", "active");

        PhotonIMClient.getInstance().setPhotonIMStateListener(stateListener);
        PhotonIMClient.getInstance().setPhotonIMMessageReceiver(messageReceiver);
        PhotonIMClient.getInstance().attachUserId(userId);
        PhotonIMClient.getInstance().login(userId, token, null);
    }

    /**
     * Clears initialized after logout and detach, so the next activate repeats the SDK and log
     * setup in initSdk.
     */
    public static synchronized void deactivate() {
        if (!active) {
            return;
        }
        active = false;
        MDLog.i("ZAO-IM-NEW", "deactive");
        PhotonIMClient.getInstance().logout();
        PhotonIMClient.getInstance().detachUserId();
        initialized = false;
    }

    public static synchronized void sendMessage(IMomMessage message, SendStateCallback callback) {
        MDLog.i("ZAO-IM-NEW", "sendMessage");
        // A message without an id gets a random UUID; that id goes into the Photon message and is
        // later used to find the stored record.
        if (TextUtils.isEmpty(message.getId())) {
            message.setId(UUID.randomUUID().toString());
        }
        final PhotonIMMessage photonMessage = new PhotonIMMessage();
        photonMessage.id = message.getId();
        photonMessage.from = message.getFrom();
        photonMessage.to = message.getTo();
        photonMessage.chatType = 1;
        photonMessage.chatWith = message.getTo();
        photonMessage.time = message.getTime();
        photonMessage.messageType = 1;

        String data = message.getData();

        PhotonIMCustomBody customBody = new PhotonIMCustomBody();
        customBody.arg1 = message.getType();
        // The type travels in arg1 and the payload as bytes, the same fields the receiver reads
        // back.
        customBody.data = data.getBytes();
        photonMessage.body = customBody;

        // The message is saved with state 1 before the SDK send, so a stored record exists when
        // onSent looks it up by id.
        message.setSendState(1);
        messageHandler.onMessageSent(message);
        PhotonIMClient.getInstance().sendMessage(photonMessage, new PhotonIMClient.PhotonIMSendCallback() {
            @Override
            public void onSent(final int code, final String errorMsg, long sendTime) {
                final IMomMessage resultMessage;
                // Code 0 stores state 2; a negative code stores state 3 without error text; a
                // positive code stores state 3 with the SDK's error message, all before the
                // callback is posted.
                if (code == 0) {
                    resultMessage = messageHandler.createMessage(photonMessage.id, 2, code, null);
                } else if (code < 0) {
                    resultMessage = messageHandler.createMessage(photonMessage.id, 3, code, null);
                } else {
                    resultMessage = messageHandler.createMessage(photonMessage.id, 3, code, errorMsg);
                }
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The callback is skipped when createMessage found no stored record
                            // and returned null.
                            if (callback != null && resultMessage != null) {
                                if (code == 0) {
                                    callback.onRetry(resultMessage, resultMessage.getId(), 2, code, null);
                                } else if (code < 0) {
                                    callback.onFailed(resultMessage, resultMessage.getId(), 3, code, null);
                                } else {
                                    callback.onFailed(resultMessage, resultMessage.getId(), 3, code, errorMsg);
                                }
                            }
                        } catch (Throwable t) {
                            MDLog.printErrStackTrace("ZAO-IM-NEW", t);
                        }
                    }
                });
            }
        });
    }
}
