/*
 * Wraps a list of stored videos as a single object.
 */
package com.tellavo.zao.video.bean

import com.tellavo.zao.models.db.Video

class VideoList(val videoList: List<Video>)
