/*
 * Carries a finished photo job's frame size alongside the generic TaskProgress fields. The Builder
 * is the only shown way to create one. It sets the task id and the frame size, and build copies
 * its remaining fields, which have no setters and so stay zero or null, into the inherited fields.
 */
package com.tellavo.zao.photostudio.task;

import com.tellavo.zao.task.TaskProgress;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoStudioTaskProgress extends TaskProgress {

    @SerializedName("frame_width")
    private String frameWidth;

    @SerializedName("frame_height")
    private String frameHeight;

    public String getFrameWidth() {
        return frameWidth;
    }

    public String getFrameHeight() {
        return frameHeight;
    }

    protected PhotoStudioTaskProgress() {

    }

    /**
     * Only setTaskId, setFrameWidth and setFrameHeight exist; the other builder fields are read
     * only by build.
     */
    public static final class Builder {
        private int width;
        private String taskId;
        private String frameWidth;
        private String frameHeight;

        private String styleId;
        private String message;
        private List<Integer> frameIndexes;
        private int totalSteps;
        private int currentFrame;
        private int progressStep;
        private int totalFrames;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setTaskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setFrameWidth(String frameWidth) {
            this.frameWidth = frameWidth;
            return this;
        }

        public Builder setFrameHeight(String frameHeight) {
            this.frameHeight = frameHeight;
            return this;
        }

        /**
         * The task id lands in the inherited url field, so readers must take it from there. The
         * return type is TaskProgress, so callers cast to reach the frame getters.
         */
        public TaskProgress build() {
            PhotoStudioTaskProgress taskProgress = new PhotoStudioTaskProgress();
            taskProgress.predictionTime = totalFrames;
            taskProgress.waitTaskNum = currentFrame;
            taskProgress.place = styleId;
            taskProgress.status = totalSteps;
            taskProgress.node = frameIndexes;
            taskProgress.progress = width;
            taskProgress.url = taskId;
            taskProgress.videoId = message;
            taskProgress.waitTime = progressStep;
            taskProgress.frameWidth = frameWidth;
            taskProgress.frameHeight = frameHeight;
            return taskProgress;
        }
    }
}
