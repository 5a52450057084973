/*
 * Receives new-message packets, batches them on a dispatcher thread and delivers them to the
 * listener on the main thread. matchReceive turns each packet into an IMJMessage, appends it under
 * lock to messageList and pings DispatchHandler. DispatchHandler drains the list now or after a
 * delay, sorts it by message time and calls processNewMessage, which drops repeats of the same
 * type and id, clones the rest and posts them to mainHandler. There, process builds an IMomMessage
 * per message and routes it by action.
 */
package com.talvetra.momomessage.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talvetra.im.IMJPacket;
import com.talvetra.momomessage.MOMManager;
import com.talvetra.momomessage.OnMOMMessageReceiveListener;
import com.talvetra.momomessage.common.IMessageBuilder;
import com.talvetra.momomessage.imjson.client.IMessageHandler;
import com.talvetra.momomessage.message.IMJMessage;
import com.talvetra.momomessage.message.IMomMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class NewMessageHandler implements IMessageHandler {

    /**
     * 批量处理的handler。
     */
    private Handler handler = null;
    /**
     * Shared by the calling threads and the dispatcher; every read and write holds lock.
     */
    private ArrayList<IMJMessage> messageList = new ArrayList<IMJMessage>(5);
    /**
     * Sent once per packet and drained at once when fewer than 5 are queued; the delayed code
     * drains whatever is queued when it fires.
     */
    private static final int WHAT_PROCESS_NEW_MESSAGE = 123;
    private static final int WHAT_PROCESS_NEW_MESSAGE_DELAY = 234;
    private static final MsgComparator msgComparator = new MsgComparator();
    private Handler mainHandler = null;
    private Lock lock = new ReentrantLock();
    /**
     * Set by the dispatcher thread only after handler exists; matchReceive checks it before using
     * handler.
     */
    private boolean handlerInited = false;
    /**
     * True from construction until stop is called.
     */
    private boolean isStarted = false;
    private OnMOMMessageReceiveListener msgReceiver;
    private Callback callback;
    private IMessageBuilder iMessageBuilder;

    public NewMessageHandler(Callback callback) {
        this.callback = callback;
        isStarted = true;
        if (handler == null) {
            Thread dispatcher = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The looper must be prepared before the Handler is created on this thread.
                    // handleMessage then runs on the dispatcher thread, and Looper.loop blocks
                    // until stop quits it.
                    Looper.prepare();
                    handler = new DispatchHandler(Looper.myLooper());
                    handlerInited = true;
                    Looper.loop();
                }
            }, "DispatcherThread");
            dispatcher.start();

        }

        // Bound to the main looper, so process and every listener call run on the main thread;
        // MOMManager.getContext() must be available before construction.
        mainHandler = new Handler(MOMManager.getContext().getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // obj is always the list of clones built by processNewMessage.
                List<IMJMessage> messages = (List<IMJMessage>)msg.obj;
                for (IMJMessage iMJMessage : messages) {
                    process(iMJMessage);
                }
            }
        };
    }

    public void stop() {
        isStarted = false;
        if (handler != null) {
            handler.getLooper().quit();
        }
    }

    public void setOnMOMessageReceiveListener(OnMOMMessageReceiveListener msgReceiver){
        this.msgReceiver = msgReceiver;
    }

    public void setMessageBuilder(IMessageBuilder iMessageBuilder){
        this.iMessageBuilder = iMessageBuilder;
    }

    /**
     * 将收到的包放入队列，交给分发线程批量处理
     *
     * @param packet
     * @return
     * @throws Exception
     */
    @Override
    public boolean matchReceive(IMJPacket packet) throws Exception {
        IMJMessage msg = new IMJMessage();
        msg.setPacket(packet);

        // If the dispatcher has not created its handler yet, the call sleeps once for 2 seconds
        // and then continues without checking again.
        if (!handlerInited) {
            Thread.sleep(2000);
        }

        this.lock.lock();
        try {
            this.messageList.add(msg);
            // One wake-up per packet; DispatchHandler decides from the list size whether to drain
            // now or later.
            this.handler.sendEmptyMessage(WHAT_PROCESS_NEW_MESSAGE);
        } finally {
            this.lock.unlock();
        }

        // Called on the receiving thread right after queueing, before the message reaches any
        // listener.
        callback.onMessageSaved(msg.getLt(), msg.getLv());

        return true;
    }

    /**
     * Keeps the first of messages sharing type and id and skips nulls. For example, [A(type 1, id
     * "x"), B(type 1, id "y"), C(type 1, id "x")] becomes [A, B]. Returns without posting when
     * nothing survives.
     */
    public void processNewMessage(List<IMJMessage> received) {
        if (received == null) return;
        ArrayList<IMJMessage> messageList = new ArrayList<IMJMessage>(received.size());
        boolean hasSame;
        for (int i = 0, j = received.size(); i < j; i++) {
            IMJMessage imJMessage = received.get(i);
            if (imJMessage == null) continue;
            hasSame = false;
            for (int m = i - 1; m >= 0; m--) {
                IMJMessage earlier = received.get(m);
                if (earlier != null
                        && imJMessage.getType() == earlier.getType()
                        && TextUtils.equals(earlier.getId(), imJMessage.getId())) {
                    hasSame = true;
                    break;
                }
            }
            if (!hasSame) {
                messageList.add(imJMessage);
            }

        }

        if (messageList.size() == 0) return;
        if (messageList.size() > 0) {
            // The clones go to the main thread instead of the queued objects; a single clone
            // failure drops the whole batch.
            ArrayList<IMJMessage> clones = new ArrayList<IMJMessage>();
            for (IMJMessage imjMessage : messageList) {
                try {
                    clones.add(imjMessage.clone());
                } catch (CloneNotSupportedException e) {
                    return;
                }
            }

            Message msg = new Message();
            msg.obj = clones;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * 此处用于判断是否为群消息
     *
     * @param packet
     * @return
     */
    protected boolean processGroupMessage(IMJPacket packet) {
        if ("gmsg".equals(packet.getAction())) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless both a listener and a builder are set. Each message gets a fresh
     * IMomMessage filled by setMessage. Actions other than the three constants reach no listener,
     * and a JSONException drops that message.
     */
    private void process(IMJMessage msg) {
        if (msgReceiver != null && iMessageBuilder != null) {
            IMomMessage message = iMessageBuilder.buildMessage();
            try {
                message.setMessage(msg.getJSONObject());

                if (IMomMessage.MESSAGE_SINGLE_CHAT.equals(message.getAction())){
                    msgReceiver.onMOMSingleMessageReceive(message);
                }else if (IMomMessage.MESSAGE_GROUP.equals(message.getAction())){
                    msgReceiver.onMOMGroupMessageReceive(message);
                }else if (IMomMessage.MESSAGE_BDMSG.equals(message.getAction())){
                    msgReceiver.onMOMBroadMessageReceive(message);
                }

            } catch (JSONException e) {

            }
        }

    }

    private void processReceiveStatus(IMJMessage msg) {

	}

    @Override
    public void registerHandler(String namespace, IMessageHandler handler) {
        //igonre
    }


    //+++ 内部类

    private final static class MsgComparator implements Comparator<IMJMessage> {

        @Override
        public int compare(IMJMessage lhs, IMJMessage rhs) {
            // Sorts ascending by message time. Ties return 0, and Collections.sort is stable, so
            // equal times keep their arrival order.
            if (lhs.getTime() < rhs.getTime()) return -1;
            if (lhs.getTime() > rhs.getTime()) return 1;
            return 0;
        }

    }

    private class DispatchHandler extends Handler {

        /**
         * @param looper Looper
         */
        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Example: if the list holds 7 when a ping is handled, a 1-second delayed drain is
            // scheduled. The first delayed drain takes everything, and later ones find an empty
            // list, which processNewMessage ignores.
            if (msg.what == WHAT_PROCESS_NEW_MESSAGE || msg.what == WHAT_PROCESS_NEW_MESSAGE_DELAY) {
                ArrayList<IMJMessage> list = null;
                lock.lock();
                try {
                    if (msg.what == WHAT_PROCESS_NEW_MESSAGE) {
                        // 包少于5个时立即处理，积压较多时延迟批量处理
                        if (messageList.size() < 5) {
                            list = new ArrayList<IMJMessage>(messageList.size());
                            list.addAll(messageList);
                            Collections.sort(list, msgComparator);
                            messageList.clear();
                        } else if (messageList.size() > 10) {
                            // More than 10 queued waits 2 seconds; 5 to 10 queued waits 1 second.
                            handler.sendEmptyMessageDelayed(WHAT_PROCESS_NEW_MESSAGE_DELAY, 2000);
                            return;
                        } else {
                            handler.sendEmptyMessageDelayed(WHAT_PROCESS_NEW_MESSAGE_DELAY, 1000);
                            return;
                        }
                    } else {
                        list = new ArrayList<IMJMessage>(messageList.size());
                        list.addAll(messageList);
                        Collections.sort(list, msgComparator);
                        messageList.clear();
                    }
                } catch (Exception e) {
                } finally {
                    lock.unlock();
                }

                // After stop(), drained messages are discarded.
                if (!isStarted) return;
                // Runs outside the lock so receivers can keep queueing during dedupe and cloning.
                processNewMessage(list);
            }

        }
    }

}
