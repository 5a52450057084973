/*
 * Sends a request and gathers a reply that may span several packets. send gives the packet a fresh
 * id, registers a one-off handler with GetRetHandler under that id and namespace, posts the packet
 * and starts a timeout. Whichever of the final reply, an error reply or the timeout first claims
 * resultReturned makes the single callback. The timeout in seconds is static and shared by all
 * tasks.
 */
package com.talvetra.momomessage.protocol;

import android.text.TextUtils;

import com.talvetra.im.IMJConnectionManager;
import com.talvetra.im.IMJPacket;
import com.talvetra.momomessage.imjson.client.IMessageHandler;
import com.talvetra.momomessage.imjson.client.util.IMJToken;
import com.talvetra.momomessage.imjson.client.util.UniqueIDentity;
import com.talvetra.momomessage.protocol.packet.GetPacket;
import com.talvetra.momomessage.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class GetResultTask extends GetPacket {

    private static final int TIMEOUT = 15;
    private static int timeout = TIMEOUT;

    public GetResultTask(String action, String from) {
        super(action, from);
    }


    public static void setTimeout(int timeout) {
        GetResultTask.timeout = timeout;
    }

    public void send(final IMJConnectionManager manager, final GetRetHandler getRetHandler, final CallBack callBack) {
        // Example: action "get" with the counter at 7 gives "get", the 8-character process prefix,
        // "-" and "7".
        final String id = UniqueIDentity.nextId(getAction());
        setId(id);
        final AtomicBoolean resultReturned = new AtomicBoolean(false);
        final List<String> dataList = new ArrayList<String>();
        final Runnable timeRunnable = new Runnable() {

            @Override
            public void run() {
                // Only the first of the timeout and the reply wins compareAndSet; the loser
                // returns without calling back.
                if (resultReturned.compareAndSet(false, true)) {
                    getRetHandler.unregisterHandler(id, getNameSpace());
                    if (callBack != null) callBack.onTimeout();
                }
            }

        };
        IMessageHandler msgHandler = new IMessageHandler() {
            @Override
            public void registerHandler(String namespace, IMessageHandler handler) {

            }

            @Override
            public boolean matchReceive(IMJPacket packet) throws Exception {
                // A missing "remain" counts as 0, so a single-packet reply ends at once; a missing
                // error code counts as -1 and takes the error path.
                int top = packet.optInt("remain", 0);

                int ec = packet.optInt(IMJToken.ErrCode, -1);
                String em = packet.optString(IMJToken.ErrMsg, "");
                if (ec != 200) {
                    if (!resultReturned.compareAndSet(false, true)) return true;
                    ThreadUtils.cancel(timeRunnable);
                    getRetHandler.unregisterHandler(id, getNameSpace());
                    if (null != callBack) {
                        callBack.onResult(ec, em, dataList);
                    }
                    return true;
                }

                String data = packet.getString(IMJToken.Data);
                if (!TextUtils.isEmpty(data)) dataList.add(data);

                // Example: replies with remain 2, 1 and 0 collect three data strings and call
                // onResult once, with code 200, after the third.
                if (top == 0) {
                    if (!resultReturned.compareAndSet(false, true)) return true;
                    ThreadUtils.cancel(timeRunnable);
                    getRetHandler.unregisterHandler(id, getNameSpace());
                    if (null != callBack) {
                        callBack.onResult(ec, em, dataList);
                    }
                }

                return true;
            }
        };

        // Registering before posting keeps a fast reply from arriving unmatched.
        getRetHandler.registerHandler(id, getNameSpace(), msgHandler);
        manager.post(toJson());

        // 超时检测
        ThreadUtils.execute(timeRunnable, timeout, TimeUnit.SECONDS);
    }


    public interface CallBack {
        public void onTimeout();
        public void onResult(int errCode, String errMessage, List<String> result);
    }
}
