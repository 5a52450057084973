/*
 * Turns stored messages into preview text by type code and answers membership questions about type
 * codes; the display switch and isSupportedType cover the same thirteen codes.
 */
package com.tellavo.zao.im;

import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.im.BaseTextModel;
import com.tellavo.zao.models.im.SmallSecretaryModel;
import com.google.gson.Gson;

public class MessageTextFormatter {

    /**
     * A null message gives an empty string; for JSON-backed types each call parses the data with a
     * new Gson instance and returns the model's text.
     */
    public static String getDisplayText(MomMessage message) {
        if (message == null) {
            return "";
        }
        int type = message.getType();
        String msgData = "";

        switch (type) {
            // Plain messages keep their data as the text itself, matching what
            // ImMessageBuilder.createTextMessage stores for this type.
            case 1001:
                msgData = message.getData();
                break;

            case 1102:
            case 1103:
            case 1204:
                BaseTextModel textModel = new Gson().fromJson(message.getData(), BaseTextModel.class);
                msgData = textModel.getText();
                break;

            case 1104:
                BaseTextModel normalTextModel = new Gson().fromJson(message.getData(), BaseTextModel.class);
                msgData = normalTextModel.getText();
                break;

            case 1105:
                SmallSecretaryModel smallSecretaryModel = new Gson().fromJson(message.getData(), SmallSecretaryModel.class);
                msgData = smallSecretaryModel.getText();
                break;

            // These types show a fixed bracketed label instead of their data, so their payload is
            // never parsed here.
            case 2001:
                msgData = "[分享视频]";
                break;

            case 2002:
                msgData = "[分享表情]";
                break;

            case 2003:
                msgData = "[动画表情]";
                break;

            case 2004:
                msgData = "[推荐视频]";
                break;

            case 2005:
                msgData = "[推荐表情包]";
                break;

            case 2006:
                msgData = "[分享图集]";
                break;

            case 2007:
                msgData = "[分享图片]";
                break;

            // Any code outside the listed cases gets a fixed notice rather than an empty string.
            default:
                msgData = "不支持的消息，请更新客户端版本";
        }

        return msgData;
    }

    public static boolean isSupportedType(int type) {
        switch (type) {
            case 1001:
            case 1204:
            case 1102:
            case 1103:
            case 1104:
            case 1105:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2007:
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks inclusive ranges, not the supported list: 1150 counts though it has no display case,
     * while the supported 1204 lies outside 1100 to 1200 and returns false.
     */
    public static boolean isKnownCategory(int type) {
        if (type >= 1100 && type <= 1200) {
            return true;
        } else if (type >= 2000 && type <= 2100) {
            return true;
        } else
            return type == 1001;
    }

    public static boolean isRichTextType(int type) {
        return type == 1104;
    }

    /**
     * A rich-text message replaces the stored earlier ones of its kind, so the chat reloads.
     */
    public static boolean isReloadType(int type) {
        return isRichTextType(type);
    }

    /**
     * 1212 matches here though neither the display switch nor isSupportedType lists it.
     */
    public static boolean isSpecialType(int type) {
        return type == 1104 || type == 1212;
    }
}
