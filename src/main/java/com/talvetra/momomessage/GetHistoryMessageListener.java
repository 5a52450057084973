package com.talvetra.momomessage;

import com.talvetra.momomessage.message.IMomMessage;

import java.util.List;

/**
 * 线上获取离线消息接口
 */
public interface GetHistoryMessageListener {
	/**
	 * 超时
	 */
	void onTimeout();

	/**
	 * 成功获取msg
	 * @param code 错误码
	 * @param errMsg 错误信息
	 * @param msgList 消息列表
	 */
	void onResult(int code, String errMsg, List<IMomMessage> msgList);
}
