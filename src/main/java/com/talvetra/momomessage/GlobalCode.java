/*
 * Shared integer and string codes for the messaging client: connection states, reasons for not
 * being connected, send-failure codes with matching messages, and the protocol version.
 */
package com.talvetra.momomessage;

/**
 * Global code
 * 
 */

public class GlobalCode {
	/** client not connect */
	public static final int CLIENT_NOT_CONNECT = 0;
	/** client connecting */
	public static final int CLIENT_CONNECTING = 1;
	/** client connected */
	public static final int CLIENT_CONNECTED = 2;
	/** network error */
	public static final int CLIENT_NOT_CONNECT_CODE_NETWORK = 2;
	/** socket error */
	public static final int CLIENT_NOT_CONNECT_CODE_SOCKET = 3;
	/** stop error */
	public static final int CLIENT_NOT_CONNECT_CODE_STOP = 1;
	/** auth fail */
	public static final int CLIENT_NOT_CONNECT_CODE_AUTH_FAILED = 4;
	/**
	 * The state codes 0 to 2 and the not-connected reason codes share values. For example, 2 is
	 * both CLIENT_CONNECTED and the network reason, so a value only has meaning once its group is
	 * known.
	 */
	public static final int CLIENT_NOT_CONNECT_CODE_OUT = 6;
	public static final int CLIENT_NOT_CONNECT_CODE_CALL_STOP = 5;
	public static final int CLIENT_NOT_CONNECT_DISCONN_10 = 10;
	public static final int CLIENT_NOT_CONNECT_DISCONN_11 = 11;
	public static final int CLIENT_NOT_CONNECT_DISCONN_12 = 12;
	public static final int CLIENT_NOT_CONNECT_DISCONN_13 = 13;
	public static final int CLIENT_NOT_CONNECT_DISCONN_14 = 14;
	public static final int CLIENT_NOT_CONNECT_DISCONN_15 = 15;
	public static final int CLIENT_NOT_CONNECT_DISCONN_16 = 16;
	public static final int CLIENT_NOT_CONNECT_DISCONN_17 = 17;
	public static final int CLIENT_NOT_CONNECT_DISCONN_18 = 18;
	public static final int CLIENT_NOT_CONNECT_DISCONN_19 = 19;

	// 消息格式错误
	public static final int SEND_MSG_FORMAT_FAIL = 10001;
	/**
	 * The send-failure codes sit in the 10000 range, clear of the connection codes, and each one
	 * is paired with a message string like this one.
	 */
	public static final String SEND_MSG_FORMAT_FAIL_STRING = "消息格式错误";
	// 连接断开不能发送消息
	public static final int SEND_MSG_NO_CONNECT = 10101;
	public static final String SEND_MSG_NO_CONNECT_STRING = "连接断开";

	public final static int MOM_CLIENT_VERSION = 2;// 协议版本号

}
