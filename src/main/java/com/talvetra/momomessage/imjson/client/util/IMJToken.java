/*
 * JSON key names for IMJ packet fields. IMJMessage, IMomMessage and GetResultTask read and write
 * packets through these keys, so changing a value changes which JSON field both writing and
 * reading use.
 */
package com.talvetra.momomessage.imjson.client.util;

public interface IMJToken {
	/**消息类型，如用户自定义*/
	public static final String Type = "type";
	
	/**消息阶段，如正在请求*/
	public static final String Action = "_";
	
	/**消息来自*/
	public static final String From = "fr";
	
	/**消息去往*/
	public static final String To = "to";
	
	/**消息内容*/
	public static final String Data = "data";
	
	/**是否保存数据库*/
	public static final String SaveDb = "savedb";
	
	/**淘汰时间*/
	public static final String Expires = "expires";
	
	/**随机生成*/
	public static final String ID = "id";
	
	/**过滤用*/
	public static final String Check = "check";
	
	/**处理时间*/
	public static final String Time = "t";
	
	/**匹配全部*/
	public static final String MatchAll = "*";
	
	/**消息阶段-错误代码*/
	public static final String ErrCode = "ec";
	
	/**消息阶段-错误消息*/
	public static final String ErrMsg = "em";
	
	/**
	 * Key under which IMJMessage stores the integer send state.
	 */
	public static final String SendState = "mss";
	
	/**消息的时间*/
	public static final String MessageTime = "mt";
	
	/**标志互相的关系如已读未读关系*/
	public static final String ListType = "lt";
	
	/**版本号*/
	public static final String ListVersion = "lv";

	/**
	 * The values of Msg and GroupMsg equal the action strings IMomMessage.MESSAGE_SINGLE_CHAT and
	 * MESSAGE_GROUP.
	 */
	public static final  String Msg = "msg";

	public static final String GroupMsg = "gmsg";

	public static final String MsgID = "msgid";

	public static final String DiscussMsg = "dmsg";

}
