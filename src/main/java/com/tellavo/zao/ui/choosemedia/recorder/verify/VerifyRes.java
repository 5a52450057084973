/*
 * Verification outcome passed between activities as a Parcelable: a result code and message plus
 * score, label, counts, timestamp and quality. The with-style setters change fields in place and
 * return this for chaining. fromDetection fills counts, quality and a timestamp from frame lists.
 * toJson serialises the object with Gson after replacing the message with the code's text.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import android.os.Parcel;
import android.os.Parcelable;

import com.core.glcore.vision.FrameResult;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VerifyRes implements Parcelable {
    //结果码 @see describeCode
    private int resultCode;
    //结果说明
    private String message;
    private float score;
    private String label;
    private int faceCount;
    private int actionCount;
    private String timestamp;
    private float quality;
    /**
     * One formatter shared by every instance; fromDetection stamps the current time in this
     * pattern, and Gson skips it in toJson because it is static.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);
    /**
     * Set only through setDetails and not written to the parcel, so it does not survive parceling,
     * though toJson includes it.
     */
    private List<String> details;

    /**
     * Codes -1 to -10 map to fixed texts; any other code, 0 included, becomes an underscore plus
     * the number, e.g. 5 gives "_5".
     */
    public static String describeCode(int code) {
        switch (code) {
            case -1:
                return "验证前采集数据为空";
            case -2:
                return "验证中采集数据为空";
            case -3:
                return "非活体";
            case -4:
                return "相似值过低";
            case -5:
                return "比对帧数时发生exception";
            case -6:
                return "验证超时，长时间没有检测到人脸";
            case -7:
                return "比对数据无效";
            case -8:
                return "从网络下载比对图片出错";
            case -9:
                return "验证超时，长时间没有检测到指定动作";
            case -10:
                return "用户取消";
            default:
                return "_" + code;
        }
    }

    public VerifyRes() {

    }

    public VerifyRes(int resultCode) {
        this.resultCode = resultCode;
    }


    public VerifyRes(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public VerifyRes setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public VerifyRes withResult(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
        return this;
    }

    public VerifyRes withResultAndScore(int resultCode, String message, float score) {
        this.resultCode = resultCode;
        this.message = message;
        this.score = score;
        return this;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    protected VerifyRes(Parcel in) {
        resultCode = in.readInt();
        message = in.readString();
        score = in.readFloat();
        label = in.readString();
        faceCount = in.readInt();
        actionCount = in.readInt();
        timestamp = in.readString();
        quality = in.readFloat();
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setDetails(List<String> details) {
        this.details = details;
    }

    public static final Creator<VerifyRes> CREATOR = new Creator<VerifyRes>() {
        @Override
        public VerifyRes createFromParcel(Parcel in) {
            return new VerifyRes(in);
        }

        @Override
        public VerifyRes[] newArray(int size) {
            return new VerifyRes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeString(message);
        dest.writeFloat(score);
        dest.writeString(label);
        dest.writeInt(faceCount);
        dest.writeInt(actionCount);
        dest.writeString(timestamp);
        dest.writeFloat(quality);
    }


    /**
     * Quality is copied from MMCVHelper.matchThreshold, and resultCode stays 0; a null list leaves
     * its count at 0, e.g. 12 frames and a null second list give faceCount 12, actionCount 0.
     */
    public static VerifyRes fromDetection(List<FrameResult> frameResults, List<FrameResult> aTypeFrameResults) {
        VerifyRes res = new VerifyRes();
        res.quality = MMCVHelper.matchThreshold;
        res.timestamp = dateFormat.format(new Date());
        if (frameResults != null) {
            res.faceCount = frameResults.size();
        }
        if (aTypeFrameResults != null) {
            res.actionCount = aTypeFrameResults.size();
        }
        return res;
    }


    public String toJson() {
        Gson gson = new Gson();
        // Overwrites message on this object, so a custom message set earlier is replaced by the
        // describeCode text.
        message = describeCode(resultCode);
        return gson.toJson(this);
    }

}
