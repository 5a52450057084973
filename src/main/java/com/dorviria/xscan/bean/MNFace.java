/*
 * Holds one detected face (its box, landmarks, Euler angles, feature bytes, tracking ids and a
 * bitmask of quality errors) and converts it to a FacePB protobuf message or to a JSONObject.
 * generateFacePB wraps generateInternalFacePB and encodes the result, and MNImage reuses both
 * converters when it serialises whole images. Both converters turn null into null, but they fill
 * gaps differently: the protobuf path writes every field, using zeros or defaults, while the JSON
 * path leaves the box out.
 */
package com.dorviria.xscan.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.dorviria.xscan.utils.Utils;

import proto.FacePB;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 识别到人脸
 */
public class MNFace implements Serializable {

    /**
     * Each error code sets exactly one bit, bits 0 through 20, with no bit shared. Several codes
     * can therefore be OR'ed into one int such as mFaceErrorCode and tested with a mask. For
     * example, BLUR_BLUR (bit 16, 65536) combined with BRIGHTNESS_TO_DARK (bit 18, 262144) gives
     * 327680.
     */
    public static final int FACE_ERROR_CODE_MODEL_ERROR                            = 0b00000000000010000000000000000000;
    public static final int FACE_ERROR_CODE_LOA_QUALITY                            = 0b00000000000100000000000000000000;
    public static final int FACE_ERROR_CODE_BLUR_UNINTED                           = 0b00000000000000001000000000000000;
    public static final int FACE_ERROR_CODE_BLUR_BLUR                              = 0b00000000000000010000000000000000;
    public static final int FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_LIGHT       = 0b00000000000000100000000000000000;
    public static final int FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_DARK        = 0b00000000000001000000000000000000;

    public static final int FACE_ERROR_CODE_LIVENESS_DEFAULT                       = 0b00000000000000000010000000000000;
    public static final int FACE_ERROR_CODE_LIVENESS_NO_LIVENESS                   = 0b00000000000000000100000000000000;
    public static final int FACE_ERROR_CODE_OCCLUSION                              = 0b00000000000000000000100000000000;
    public static final int FACE_ERROR_CODE_OCCLUSION_UNKNOWN                      = 0b00000000000000000001000000000000;
    public static final int FACE_ERROR_CODE_POSE_BIG_DEGREE                        = 0b00000000000000000000010000000000;
    public static final int FACE_ERROR_CODE_POSE_MODEL_FAILD                       = 0b00000000000000000000001000000000;
    public static final int FACE_ERROR_CODE_FACE_QUALITY_OUT                       = 0b00000000000000000000000100000000;
    public static final int FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS                = 0b00000000000000000000000001000000;
    public static final int FACE_ERROR_CODE_FACE_QUALITY_CONTRAST                  = 0b00000000000000000000000010000000;
    public static final int FACE_ERROR_CODE_FACE_QUALITY_EMPTY_IMG                 = 0b00000000000000000000000000001000;
    public static final int FACE_ERROR_CODE_FACE_QUALITY_DEFAULT                   = 0b00000000000000000000000000000100;
    public static final int FACE_ERROR_CODE_FACE_QUALITY_BRIGHTSPOT                = 0b00000000000000000000000000010000;
    public static final int FACE_ERROR_CODE_FACE_QUALITY_CLARITY                   = 0b00000000000000000000000000100000;
    public static final int FACE_ERROR_CODE_NO_EULAR                               = 0b00000000000000000000000000000001;
    public static final int FACE_ERROR_CODE_NO_96                                  = 0b00000000000000000000000000000010;

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    public static final long serialVersionUID = 2L;

    /**
     * Starts at -1 until set, and is copied unchanged into both the protobuf and the JSON output.
     */
    public int featureId = -1; // 人脸在当前输入图中的排列index
    public float[] feas;
    public byte[] features;
    public int track_face_id;//tracker的结果
    public int mFaceErrorCode;//数据质量

    public RectF rect;//Box人脸包围框
    public float[] landMarks_96;// 人脸关键点（基于原图）
    public float[] origin_landmark_96;// 人脸关键点（基于原图的原始尺寸
    public float[] eulerAngles;//欧拉角
    public List<String> personId;// 人员编号

    public int trackId = -1; // 人脸的跟踪索引
    public String uniqueTrackId; // 人脸的唯一跟踪索引
    public boolean meanFace;//是否是平均搜所数据


    public int features_good_quality;// 1:good quality 0:bad quality

    public RectF faceRect;
    public RectF stableRect;


    public static byte[] generateFacePB(MNFace mFace) {
        FacePB facePB = generateInternalFacePB(mFace);
        if (facePB == null) {
            return null;
        }
        // Encodes the built message to protobuf wire bytes through the generated adapter; a null
        // face yields null instead of bytes.
        return FacePB.ADAPTER.encode(facePB);
    }

    public static FacePB generateInternalFacePB(MNFace mFace) {
        if (mFace == null) {
            return null;
        }

        FacePB.Builder facebuilder = new FacePB.Builder();
        facebuilder.featureId(mFace.featureId);
        // Null feature bytes fall back to the message's default feature value rather than being
        // left unset.
        if (mFace.features != null) {
            facebuilder.feature(ByteString.of(mFace.features));
        } else {
            facebuilder.feature(FacePB.DEFAULT_FEATURE);
        }
        // The box comes from rect first, then from faceRect, and otherwise is all zeros. Width and
        // height are derived from the edges, so left 10, top 20, right 60, bottom 100 becomes x
        // 10, y 20, width 50, height 80.
        if (mFace.rect != null) {
            facebuilder.x(mFace.rect.left);
            facebuilder.y(mFace.rect.top);
            facebuilder.width(mFace.rect.right - mFace.rect.left);
            facebuilder.height(mFace.rect.bottom - mFace.rect.top);
        } else if (mFace.faceRect != null) {
            facebuilder.x(mFace.faceRect.left);
            facebuilder.y(mFace.faceRect.top);
            facebuilder.width((mFace.faceRect.right - mFace.faceRect.left));
            facebuilder.height((mFace.faceRect.bottom - mFace.faceRect.top));
        } else {
            facebuilder.x(0.0f);
            facebuilder.y(0.0f);
            facebuilder.width(0.0f);
            facebuilder.height(0.0f);
        }


        facebuilder.trackId(mFace.trackId);
        // A null or empty uniqueTrackId is sent as an empty string.
        facebuilder.uniqueTrackId(TextUtils.isEmpty(mFace.uniqueTrackId) ? "" : mFace.uniqueTrackId);
        // Angles are read in pitch, yaw, roll order. A null array, or one shorter than three,
        // sends all three as 0.
        if (mFace.eulerAngles != null && mFace.eulerAngles.length >= 3) {
            facebuilder.pitch(mFace.eulerAngles[0]);
            facebuilder.yaw(mFace.eulerAngles[1]);
            facebuilder.roll(mFace.eulerAngles[2]);
        } else {
            facebuilder.pitch(0f);
            facebuilder.yaw(0f);
            facebuilder.roll(0f);
        }


        return facebuilder.build();
    }

    public static JSONObject generateJson(MNFace face) throws JSONException, UnsupportedEncodingException {
        if (face == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("featureId", face.featureId);
        json.put("feature", Utils.byte2Base64(face.features));
        // Only rect is used here and faceRect is ignored; without rect the "rect" key is left out
        // entirely.
        if (face.rect != null) {
            JSONObject facerect = new JSONObject();
            facerect.put("x", face.rect.left);
            facerect.put("y", face.rect.top);
            facerect.put("w", face.rect.right - face.rect.left);
            facerect.put("h", face.rect.bottom - face.rect.top);
            json.put("rect", facerect);
        }

        json.put("trackId", face.trackId);
        // In org.json, putting a null value removes the key, so a null uniqueTrackId is left out
        // of the output.
        json.put("uniqueTrackId", face.uniqueTrackId);

        // The eulerAngles object is always added, but it stays empty when fewer than three angles
        // exist.
        JSONObject euler = new JSONObject();
        if (face.eulerAngles != null && face.eulerAngles.length >= 3) {
            euler.put("pitch", face.eulerAngles[0]);
            euler.put("yaw", face.eulerAngles[1]);
            euler.put("roll", face.eulerAngles[2]);
        }

        json.put("eulerAngles", euler);

        return json;
    }
}
