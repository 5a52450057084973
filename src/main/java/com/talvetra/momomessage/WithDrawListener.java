package com.talvetra.momomessage;

/**
 * @ClassName: WithDrawListener
 * @Description: 撤回消息回调
 */
public interface WithDrawListener {

    /**
     *
     * @param msgId 消息ID
     * @param from 发送方ID
     * @param to 接收方
     * @param t 业务类型
     */
    void onWithDraw(String msgId, String from, String to, String t);
}
