package com.talvetra.momomessage;

import java.util.List;

/**
 * @ClassName: MsgReadListener
 * @Description: 消息阅读监听器
 */
public interface MsgReadListener {

    /**
     * @param fr fromId
     * @param to toId
     * @param msgId 消息id
     */
    void onMsgRead(String fr, String to, List<String> msgId);
}
