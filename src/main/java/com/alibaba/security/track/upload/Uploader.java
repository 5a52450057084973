/*
 * Receives each batch of buffered events from TrackManager, called on its worker thread.
 */
package com.alibaba.security.track.upload;

import com.alibaba.security.track.model.TrackEvent;

import java.util.List;

public interface Uploader {

    /**
     * 上传
     */
    void upload(List<TrackEvent> trackEvents);

}
