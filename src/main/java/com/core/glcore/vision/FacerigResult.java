/*
 * Pairs a FacerigV3Info, created up front, with a VideoInfo that starts null;
 * FrameResult.setFacerigResult adopts that VideoInfo only when it is set.
 */
package com.core.glcore.vision;

import com.momocv.facerigv3.FacerigV3Info;
import com.momocv.videoprocessor.VideoInfo;

public class FacerigResult {
    public FacerigV3Info facerigInfo;
    public VideoInfo videoInfo;


    public FacerigResult() {
        facerigInfo = new FacerigV3Info();
    }

    public float[] getFacerigV3Scores() {
        return this.facerigInfo.facerigV3_scores_;
    }


    public void setVideoInfo(VideoInfo info) {
        videoInfo = info;
    }

}
