/*
 * Adds a "list" key to the inherited IMJToken key set.
 */
package com.talvetra.momomessage.protocol;

import com.talvetra.momomessage.imjson.client.util.IMJToken;

public interface IMJMOToken extends IMJToken{
	/**登陆后返回用户列表*/
	public static final String List = "list";
}
