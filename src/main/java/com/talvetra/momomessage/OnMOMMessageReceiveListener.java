/*
 * Receives incoming messages through registerHandler, with separate callbacks for single-chat,
 * group and broadcast messages.
 */
package com.talvetra.momomessage;

import com.talvetra.momomessage.message.IMomMessage;

public interface OnMOMMessageReceiveListener {

	/**
	 * 单聊消息回调
	 */
	public void onMOMSingleMessageReceive(IMomMessage message);

	/**
	 * 群聊消息回调
	 */
	public void onMOMGroupMessageReceive(IMomMessage message);

	/**
	 * 广播消息回调
	 */
	public void onMOMBroadMessageReceive(IMomMessage message);

}
