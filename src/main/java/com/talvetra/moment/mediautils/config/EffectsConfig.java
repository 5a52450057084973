/*
 * Groups a project's effect settings as three JSON lists under the keys timeRangeScale,
 * videoFilter and cut, which Gson fills with time-range scaling, video filter and cut entries.
 */
package com.talvetra.moment.mediautils.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EffectsConfig implements Serializable {

    @SerializedName("timeRangeScale")
    private List<TimeRangeScale> timeRangeScales;//定帧，加速子段

    /**
     * Because the element type is Object, Gson fills each element with generic maps, lists,
     * strings or numbers instead of a specific class.
     */
    @SerializedName("videoFilter")
    private List<Object> videoFilters;//视频滤镜
    @SerializedName("cut")
    private List<CutConfig> cuts;//镜头切图

    public List<TimeRangeScale> getTimeRangeScale() {
        return timeRangeScales;
    }

    public void setTimeRangeScale(List<TimeRangeScale> timeRangeScales) {
        this.timeRangeScales = timeRangeScales;
    }

    public List<CutConfig> getCuts() {
        return cuts;
    }

    public void setCuts(List<CutConfig> cuts) {
        this.cuts = cuts;
    }


}
