/*
 * Mutable record of one face-detection log event, marked @Keep so its field names survive code
 * shrinking, with public fields plus a plain getter and setter for each. log_type,
 * business_category and perfStatType start with fixed defaults. network_status is captured from
 * NetworkUtil when the object is built. The list and map fields start empty, so callers can add to
 * them directly.
 */
package com.talvetra.mncertification.util;

import androidx.annotation.Keep;

import com.mm.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class LogInfo {
    public String log_type = "face_log_event";
    public int business_category = 1;

    public String video_detect_logs;
    public int video_detect_result;
    public String video_detect_type;
    /**
     * Collections start empty rather than null, but the setters below replace them with whatever
     * is passed, null included.
     */
    public List<Integer> video_detect_local_error = new ArrayList<>();
    public List<String> video_detect_network_errors = new ArrayList<>();
    /**
     * Counts are boxed Integers and a key not yet present reads as null from get, so an increment
     * must treat a missing entry as 0.
     */
    public Map<String, Integer> video_face_qualitys = new HashMap<>(); //质量问题及其次数
    /**
     * Being lists, these keep insertion order and allow repeats, so the same action type can
     * appear more than once.
     */
    public List<Integer> video_interactive_type = new ArrayList<>(); //动作顺序
    public List<Integer> video_interactive_timeout_type = new ArrayList<>(); //超时动作顺序
    public int video_cancel_exit_count = 0; //退出活体检测次数

    public int perfStatType = 10;

    /**
     * Evaluated during construction, so the value reflects the network when this LogInfo was
     * created and is not refreshed unless setNetwork_status is called.
     */
    public String network_status = NetworkUtil.getNetworkStatus();

    public int getBusiness_category() {
        return business_category;
    }

    public String getLog_type() {
        return log_type;
    }

    public String getNetwork_status() {
        return network_status;
    }

    public int getPerfStatType() {
        return perfStatType;
    }

    public int getVideo_cancel_exit_count() {
        return video_cancel_exit_count;
    }

    /**
     * Getters return the live collections, not copies, so changes made through them show up in
     * this object.
     */
    public List<Integer> getVideo_detect_local_error() {
        return video_detect_local_error;
    }

    public String getVideo_detect_logs() {
        return video_detect_logs;
    }

    public List<String> getVideo_detect_network_errors() {
        return video_detect_network_errors;
    }

    public int getVideo_detect_result() {
        return video_detect_result;
    }

    public String getVideo_detect_type() {
        return video_detect_type;
    }

    public Map<String, Integer> getVideo_face_qualitys() {
        return video_face_qualitys;
    }

    public List<Integer> getVideo_interactive_timeout_type() {
        return video_interactive_timeout_type;
    }

    public List<Integer> getVideo_interactive_type() {
        return video_interactive_type;
    }

    public void setBusiness_category(int business_category) {
        this.business_category = business_category;
    }

    public void setLog_type(String log_type) {
        this.log_type = log_type;
    }

    public void setNetwork_status(String network_status) {
        this.network_status = network_status;
    }

    public void setPerfStatType(int perfStatType) {
        this.perfStatType = perfStatType;
    }

    public void setVideo_cancel_exit_count(int video_cancel_exit_count) {
        this.video_cancel_exit_count = video_cancel_exit_count;
    }

    public void setVideo_detect_local_error(List<Integer> video_detect_local_error) {
        this.video_detect_local_error = video_detect_local_error;
    }

    public void setVideo_detect_logs(String video_detect_logs) {
        this.video_detect_logs = video_detect_logs;
    }

    public void setVideo_detect_network_errors(List<String> video_detect_network_errors) {
        this.video_detect_network_errors = video_detect_network_errors;
    }

    public void setVideo_detect_result(int video_detect_result) {
        this.video_detect_result = video_detect_result;
    }

    public void setVideo_detect_type(String video_detect_type) {
        this.video_detect_type = video_detect_type;
    }

    public void setVideo_face_qualitys(Map<String, Integer> video_face_qualitys) {
        this.video_face_qualitys = video_face_qualitys;
    }

    public void setVideo_interactive_timeout_type(List<Integer> video_interactive_timeout_type) {
        this.video_interactive_timeout_type = video_interactive_timeout_type;
    }

    public void setVideo_interactive_type(List<Integer> video_interactive_type) {
        this.video_interactive_type = video_interactive_type;
    }
}
