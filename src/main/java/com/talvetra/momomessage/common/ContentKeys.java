/*
 * Keys expected in returned results, kept as interface constants.
 */
package com.talvetra.momomessage.common;

public interface ContentKeys {
    /**请求成功后返回的flag*/
    public static final String HasValidReturn = "has_valid_return";

    /** 消息同步返回的版本号*/
    public static final String Lvs = "lvs";

}
