package com.talvetra.momomessage;

/**
 * 发送消息的回调
 */
public interface OnSendMessageStateListener {

	/**
	 * @param id 消息id
	 * @param event 发送状态
	 * @param code 错误码
	 * @param message 描述
	 */
	public abstract void sendMessageState(String id, int event, int code, String message);
}
