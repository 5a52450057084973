package com.talvetra.momomessage;

import com.talvetra.im.IMJPacket;
import com.talvetra.momomessage.common.IMessageBuilder;
import com.talvetra.momomessage.message.IMomMessage;

import java.util.List;

/**
 * IMOMClient is an interface of MOMClient
 * 
 */
public interface IMOMClient {
	/*
	 * ------------------------------------------------------------------------
	 * message receiver
	 */

	/**
	 * Login with nickname of specified user and token
	 * @param nickName nickname of user
	 * @param token token of user
	 */
	void activeWithUserId(String nickName, String token);

	/**
	 * Logout
	 */
	void deactive();

	/**
	 * 主动获取消息
	 * @param from
	 * @param to
	 * @param startTime
	 * @param endTime
	 * @param timeout
	 * @param listener
	 */
	void getUserMsgByFromAndTo(String from, String to, long startTime, long endTime, int timeout, GetHistoryMessageListener listener);

	/**
	 * 主动获取群聊消息
	 * @param from
	 * @param startTime
	 * @param endTime
	 * @param timeout
	 * @param listener
	 */
	void getGroupMsgByGroupId(String from, long startTime, long endTime, int timeout, GetHistoryMessageListener listener);
	/**
	 * 主动获取群聊消息
	 * @param from
	 * @param to
	 * @param startTime
	 * @param endTime
	 * @param timeout
	 * @param listener
	 */
	void getGroupMsgByFrom(String from, String to, long startTime, long endTime, int timeout, GetHistoryMessageListener listener);

	/**
	 * 获取离线消息通过用户id
	 * @param from 用户id
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param timeout 超时时间
	 * @param listener 回调函数
	 */
	void getUserMsgByFrom(String from, long startTime, long endTime, int timeout, GetHistoryMessageListener listener);
	
	/**
	 * 获取离线消息通过用户id和消息id
	 * @param from 用户id
	 * @param to 主播id
	 * @param messageId 消息id
	 * @param listener 回调函数
	 */
	void getUserMsgByMsgId(String from, String to, String messageId, GetHistoryMessageListener listener);
	
	/**
	 * 获取离线消息通过主播id
	 * @param to 主播id
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param timeout 超时时间
	 * @param listener 回调函数
	 */
	void getUserMsgByTo(String to, long startTime, long endTime, int timeout, GetHistoryMessageListener listener);
	/**
	 * Add a listener to receive conversations/messages when their arrive to
	 * device.
	 * 
	 * @param listener sync message listener
	 */
	void setOnSyncMessageListener(OnMOMSyncMessageListener listener);

	/*
	 * ------------------------------------------------------------------------
	 * message dispatcher
	 */

	/**
	 * Sends a chatMessage to receipt
	 * 
	 * @param message chat message to be delivered
	 * @param listener listener when responded
	 */
	void sendMessage(IMomMessage message, OnSendMessageStateListener listener);

	/**
	 * 发包
	 */
	void sendPacket(IMJPacket packet, SendPacketResultListener listener);
	
	
	//-------------------------------------------------------------------
	
	/**
	 * 
	 * @param handler 不与响应包相关的推送
	 */
	void registerHandler(OnMOMMessageReceiveListener handler, IMessageBuilder builder);
	
	/**
	 * @param withDrawListener 注册消息撤回监听
	 */
	void registerWithDrawListener(WithDrawListener withDrawListener);
	
	/**
	 * @param msgReadListener 注册消息已读的监听
	 */
	void registerMsgReadListener(MsgReadListener msgReadListener);

	/*
	 * ------------------------------------------------------------------------
	 * operator connection
	 */

	/**
	 * The listener to monitor the connection state
	 * @param listener interface API to State change
	 */
	void setConnectionListener(OnStateChangeListener listener);

	/**
	 * Delete the listener to monitor connection state
	 */
	void removeConnectionListener();
	
	/**
	 * receipt message and single message status
	 * @param sender from
	 * @param receiver to
	 * @param messageIds
	 */
	void setMsgRead(final String sender,final String receiver, final List<String> messageIds,SendPacketResultListener listener);
	
	/**
	 * withdraw message
	 * @param sender
	 * @param receiver
	 * @param messageId
	 * @param tips show on the conversation page may be the user name 
	 */
	void setWithdraw(final String sender,final String receiver,final String messageId,final String tips,SendPacketResultListener listener);
	
	/**
	 * 设置接收订阅的直播间列表（列表不会自动重发）
	 * @param loom_ids
	 * @param listener
	 */
	void setChatroomList(final List<String> loom_ids,SendPacketResultListener listener);
	
	/**
	 * @param maker 设备品牌
	 * @param project 设备型号
	 * @param listener
	 */
	void setDevice(final String maker,final String project,SendPacketResultListener listener);

	/**
	 * This interface has no setter for the name. activeWithUserId takes a nickname, but the value
	 * returned here is decided by the implementing class.
	 */
	String getUserName();
}
