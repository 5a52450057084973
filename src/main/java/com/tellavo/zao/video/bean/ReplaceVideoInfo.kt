/*
 * Event carrying a replaced video's id, a visibility flag and brief media info.
 */
package com.tellavo.zao.video.bean

import com.tellavo.zao.hdmake.bean.BriefMediaInfo
import com.tellavo.zao.util.event.model.BaseEvent

class ReplaceVideoInfo(val replacedVideoId: String, private val isVisible: Boolean, val mediaInfo: BriefMediaInfo): BaseEvent() {

}
