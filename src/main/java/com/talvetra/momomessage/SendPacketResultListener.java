package com.talvetra.momomessage;

/**
 * 发送包处理结果
 */
public interface SendPacketResultListener {
    /**
     * 成功执行结果，带上回包返回
     */
    public void onSuccess(String resultPacket);
    /**
     * 执行失败
     */
    public void onFailed();
}
