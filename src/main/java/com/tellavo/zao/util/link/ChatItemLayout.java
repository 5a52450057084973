/*
 * Picks the Android layout resource for one chat row. getLayoutId compares the sender with the
 * signed-in user id to choose a direction, then maps the numeric type through one of two switch
 * tables. Incoming types that MessageTextFormatter does not support get a fallback row, while
 * outgoing types skip that check.
 */
package com.tellavo.zao.util.link;

import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.im.MessageTextFormatter;
import com.tellavo.zao.models.db.MomMessage;

public class ChatItemLayout {
  public static int getLayoutId(MomMessage msg) {
    int type = msg.getType();
    if (isFromSelf(msg)) {
      return getToLayout(type);
    } else {
      return getFromLayout(type);
    }
  }

  private static int getFromLayout(int type) {
    // Runs before the switch, so an unsupported type never reaches the incoming default below.
    if (!MessageTextFormatter.isSupportedType(type)) {
      return R.layout.item_chat_unkown_type;
    }
    switch (type) {
      case 2002:
      case 2003:
        return R.layout.item_from_gif;
      case 1105:
        return R.layout.item_small_secretary;
      case 2006:
        return R.layout.item_from_album_images;
      case 2001:
        return R.layout.item_from_video;
      case 2004:
        return R.layout.item_from_video_source;
      case 2005:
        return R.layout.item_from_gif_package;
      case 1104:
        return R.layout.item_chat_update_feature;
      case 2007:
        return R.layout.item_from_protect_share;
    }
    // Any supported incoming type without a case above ends here.
    return R.layout.item_chat_from_nomal;
  }

  private static boolean isFromSelf(MomMessage msg) {
    // getFrom must be non-null, because equals is called on it.
    return msg.getFrom().equals(AccountManager.getInstance().getUserId());
  }

  private static int getToLayout(int type) {
    switch (type) {
      case 1001:
        return R.layout.item_chat_to_nomal;
      case 2002:
      case 2003:
        return R.layout.item_to_gif;
      case 2001:
        return R.layout.item_to_video;
      case 2004:
        return R.layout.item_to_video_source;
      case 2005:
        return R.layout.item_to_gif_package;
      case 2006:
        return R.layout.item_to_album_images;
      case 2007:
        return R.layout.item_to_protect_share;
    }
    // Types without a case here fall back to the plain outgoing row, including 1104 and 1105,
    // which have their own incoming layouts.
    return R.layout.item_chat_to_nomal;
  }
}
