/*
 * Describes one input image (its id, file size info, an optional bitmap and its detected faces)
 * and serialises lists or maps of images into upload payloads: a CommonPB protobuf, as bytes or as
 * the message's text form, and a JSON post body. The protobuf builders fill in location, device
 * id, phone model and SDK version, while the JSON builder adds only location. Each builder then
 * converts every image with generateInteralPB or generateJsonImgs, and these call MNFace's
 * converters for each face. When feature ids are given, findImageByFeatureId first narrows each
 * image to the matching faces, so the output is grouped by requested id.
 */
package com.dorviria.xscan.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorviria.xscan.utils.Utils;

import proto.CommonPB;
import proto.FacePB;
import proto.ImagePB;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单张输入图片的信息。
 */
public class MNImage implements Serializable {

    public static final long serialVersionUID = 3L;
    public String imgId; // 图片ID
    public BitmapInfo bitmapInfo; // 图片的文件信息类。
    public List<MNFace> faces; // 识别到的人脸数组。

    @Deprecated//不推荐使用
    public Bitmap bitmap;// 图片。

    /**
     * Returns null for null input. Otherwise it returns a new MNImage that shares imgId,
     * bitmapInfo and bitmap but holds only the faces whose featureId matches, which may be none.
     * For faces with ids 0, 1, 0 and featureId 0, the copy holds the first and third faces.
     */
    public static MNImage findImageByFeatureId(MNImage mnImage, int featureId) {
        if (mnImage == null) {
            return null;
        }

        // A faceless image is returned whole as the same instance, so callers that loop over
        // several feature ids emit it once per id.
        if (mnImage.faces == null || mnImage.faces.isEmpty()) {
            return mnImage;
        }

        List<MNFace> mnFaces = new ArrayList<MNFace>();
        for (MNFace mnFace : mnImage.faces) {
            if (mnFace.featureId == featureId) {
                mnFaces.add(mnFace);
            }
        }

        MNImage mnImageRet = new MNImage();
        mnImageRet.faces = mnFaces;
        mnImageRet.imgId = mnImage.imgId;
        mnImageRet.bitmapInfo = mnImage.bitmapInfo;
        mnImageRet.bitmap = mnImage.bitmap;
        return mnImageRet;
    }

    /**
     * Builds the common message from the device's current last-known location and device details.
     * It lists the image under key 0 first, then the rest in the map's iteration order.
     */
    public static byte[] generateCommonPB(Map<Integer, MNImage> imageArrayMap) {
        CommonPB.Builder commonBuilder = new CommonPB.Builder();
        MNLocation mnLocation = new MNLocation();
        commonBuilder.latitude(mnLocation.latitude);
        commonBuilder.longitude(mnLocation.longitude);
        commonBuilder.deviceId(Utils.getDeviceId());
        commonBuilder.phoneModel(Utils.getPhoneModel());
        commonBuilder.sdkVersion(Utils.getSdkVersion());

        List<ImagePB> imgPBs = new ArrayList<ImagePB>();
        if (null != imageArrayMap && !imageArrayMap.isEmpty()) {

            // get(0) autoboxes to Integer 0, so this looks up key 0 itself, not the first entry.
            MNImage mnImage = imageArrayMap.get(0);
            if (mnImage != null) {
                imgPBs.add(generateInteralPB(mnImage));
            }

            Set<Map.Entry<Integer, MNImage>> entires = imageArrayMap.entrySet();
            Iterator<Map.Entry<Integer, MNImage>> it = entires.iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, MNImage> entry = it.next();
                MNImage value = entry.getValue();
                // The comparison is by reference. Null values are skipped, and so is the key-0
                // object wherever it appears again, so that object is not listed twice.
                if (value == null || value == mnImage) {
                    continue;
                }

                imgPBs.add(generateInteralPB(value));
            }
            commonBuilder.images(imgPBs);
        } else {
            commonBuilder.images(imgPBs);
        }

        return CommonPB.ADAPTER.encode(commonBuilder.build());
    }

    /**
     * A null image gives null rather than empty bytes.
     */
    public static byte[] generateImageProto(MNImage mImage) {
        ImagePB imgPB = generateInteralPB(mImage);
        if (imgPB == null) {
            return null;
        }
        return ImagePB.ADAPTER.encode(imgPB);
    }

    public static ImagePB generateInteralPB(MNImage mImage) {
        if (mImage == null) {
            return null;
        }

        ImagePB.Builder imageBuilder = new ImagePB.Builder();
        imageBuilder.imgId(TextUtils.isEmpty(mImage.imgId) ? "" : mImage.imgId);
        // The size comes from bitmapInfo first, then from the bitmap's pixel size, and otherwise
        // is 0 by 0; the values are sent as floats.
        if (mImage.bitmapInfo != null) {
            imageBuilder.width((float) mImage.bitmapInfo.mWidth);
            imageBuilder.height((float) mImage.bitmapInfo.mHeight);
        } else if (mImage.bitmap != null) {
            imageBuilder.width((float) mImage.bitmap.getWidth());
            imageBuilder.height((float) mImage.bitmap.getHeight());
        } else {
            imageBuilder.width(0f);
            imageBuilder.height(0f);
        }
        List<FacePB> facePBs = new ArrayList<FacePB>();
        if (mImage.faces != null && !mImage.faces.isEmpty()) {
            // Faces are converted in list order; a null or empty list yields an empty faces field.
            for (MNFace mFace : mImage.faces) {
                FacePB facePB = MNFace.generateInternalFacePB(mFace);
                facePBs.add(facePB);
            }
        }
        imageBuilder.faces(facePBs);

        return imageBuilder.build();
    }

    public static JSONObject generateJsonImgs(MNImage image) throws JSONException, UnsupportedEncodingException {
        if (image == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        // imgSize follows the same bitmapInfo-then-bitmap order, but is left out entirely when
        // neither exists.
        if (image.bitmapInfo != null) {
            JSONObject size = new JSONObject();
            size.put("w", image.bitmapInfo.mWidth);
            size.put("h", image.bitmapInfo.mHeight);
            json.put("imgSize", size);
        } else if (image.bitmap != null) {
            JSONObject size = new JSONObject();
            size.put("w", image.bitmap.getWidth());
            size.put("h", image.bitmap.getHeight());
            json.put("imgSize", size);
        }
        // Under org.json's put rules a null imgId removes the key. The faces array is always
        // present, though it may be empty.
        json.put("imgId", image.imgId);

        JSONArray faces = new JSONArray();
        if (image.faces != null && !image.faces.isEmpty()) {
            for (MNFace mFace : image.faces) {
                JSONObject facejson = MNFace.generateJson(mFace);
                faces.put(facejson);
            }
        }
        json.put("faces", faces);
        return json;
    }

    public static JSONObject generatePostJson(
            List<MNImage> images,
            List<Integer> needFeatures,
            MNLocation location) throws UnsupportedEncodingException, JSONException {
        JSONObject commonJson = new JSONObject();

        // A null location is replaced by a fresh MNLocation, that is, the current last-known
        // location.
        MNLocation tmp = location == null ? new MNLocation() : location;
        JSONObject locationJson = MNLocation.generateJson(tmp);
        commonJson.put("location", locationJson);

        // With null images the "imgs" key is absent, while an empty list gives an empty array.
        if (images != null) {
            JSONArray imgs = new JSONArray();
            if (needFeatures == null || needFeatures.isEmpty()) {

                for (MNImage image : images) {
                    JSONObject imgjson = MNImage.generateJsonImgs(image);
                    imgs.put(imgjson);
                }

            } else {
                // The outer loop runs over ids and the inner loop over images. So needFeatures [2,
                // 5] with images A and B yields A(2), B(2), A(5), B(5). Narrowed copies with no
                // matching faces are still included.
                for (Integer featureId : needFeatures) {

                    for (MNImage image : images) {
                        image = MNImage.findImageByFeatureId(image, featureId);
                        if (image == null) {
                            continue;
                        }

                        JSONObject imgjson = MNImage.generateJsonImgs(image);
                        if (null != imgjson) {
                            imgs.put(imgjson);
                        }

                    }
                }
            }

            commonJson.put("imgs", imgs);
        }

        return commonJson;
    }

    public static byte[] generatePostPB(List<MNImage> images) {

        // Uses the current last-known location and no feature filter.
        return generatePostPB(images, null, new MNLocation());
    }

    /**
     * protobuf序列化
     */
    public static String generatePostPBJson(List<MNImage> images, List<Integer> needFeatures, MNLocation location) {
        // Returns the built message's toString text, not encoded bytes. Unlike generatePostPB, a
        // null location here falls back to the current last-known location rather than to the
        // message defaults.
        CommonPB.Builder commonBuilder = new CommonPB.Builder();
        MNLocation temp = location == null ? new MNLocation() : location;
        commonBuilder.latitude(temp.latitude);
        commonBuilder.longitude(temp.longitude);
        commonBuilder.deviceId(Utils.getDeviceId());
        commonBuilder.phoneModel(Utils.getPhoneModel());
        commonBuilder.sdkVersion(Utils.getSdkVersion());

        // With no images, only the common fields are present.
        if (images == null || images.isEmpty()) {
            return commonBuilder.build().toString();
        }

        List<ImagePB> imageList = new ArrayList<ImagePB>();

        if (needFeatures == null || needFeatures.isEmpty()) {

            for (MNImage image : images) {
                imageList.add(generateInteralPB(image));
            }
        } else {
            // Uses the same id-major ordering and filtering as generatePostJson.
            for (Integer featureId : needFeatures) {
                for (MNImage mnImage : images) {
                    mnImage = MNImage.findImageByFeatureId(mnImage, featureId);
                    if (mnImage == null) {
                        continue;
                    }

                    imageList.add(generateInteralPB(mnImage));
                }
            }
        }
        commonBuilder.images(imageList);

        return commonBuilder.build().toString();
    }

    public static byte[] generatePostPB(List<MNImage> images, List<Integer> needFeatures, MNLocation location) {
        CommonPB.Builder commonBuilder = new CommonPB.Builder();
        // A null location writes CommonPB's default latitude and longitude, not the device's
        // current location.
        if (location != null) {
            commonBuilder.latitude(location.latitude);
            commonBuilder.longitude(location.longitude);
        } else {
            commonBuilder.latitude(CommonPB.DEFAULT_LATITUDE);
            commonBuilder.longitude(CommonPB.DEFAULT_LONGITUDE);
        }

        commonBuilder.deviceId(Utils.getDeviceId());
        commonBuilder.sdkVersion(Utils.getSdkVersion());
        commonBuilder.phoneModel(Utils.getPhoneModel());

        List<ImagePB> imgPBs = new ArrayList<ImagePB>();

        // Null images produce a message with an empty image list.
        if (images != null) {
            if (needFeatures == null || needFeatures.isEmpty()) {

                for (MNImage image : images) {
                    imgPBs.add(generateInteralPB(image));
                }

            } else {
                for (Integer featureId : needFeatures) {
                    for (MNImage mnImage : images) {
                        mnImage = MNImage.findImageByFeatureId(mnImage, featureId);
                        if (mnImage == null) {
                            continue;
                        }

                        imgPBs.add(generateInteralPB(mnImage));
                    }
                }
            }
        }
        commonBuilder.images(imgPBs);
        return CommonPB.ADAPTER.encode(commonBuilder.build());
    }

    /**
     * Converts every element in iteration order, without filtering or reordering, and uses the
     * current last-known location.
     */
    public static byte[] generateCommonPB(Iterable<MNImage> images) {
        CommonPB.Builder commonBuilder = new CommonPB.Builder();
        MNLocation mnLocation = new MNLocation();
        commonBuilder.latitude(mnLocation.latitude);
        commonBuilder.longitude(mnLocation.longitude);
        commonBuilder.deviceId(Utils.getDeviceId());
        commonBuilder.phoneModel(Utils.getPhoneModel());
        commonBuilder.sdkVersion(Utils.getSdkVersion());

        List<ImagePB> imgPBs = new ArrayList<ImagePB>();
        if (null != images) {
            Iterator<MNImage> it = images.iterator();

            while (it.hasNext()) {
                MNImage mnImage = it.next();
                imgPBs.add(generateInteralPB(mnImage));
            }
        }

        commonBuilder.images(imgPBs);
        return CommonPB.ADAPTER.encode(commonBuilder.build());
    }

    /**
     * Pixel dimensions of the image file; when present, they take precedence over the bitmap's
     * size in both serialisers.
     */
    public static class BitmapInfo {
        public File mFile; // 图片文件。
        public int mWidth; // 图片的宽度。单位：像素。
        public int mHeight; // 图片的高度。单位：像素。

        public BitmapInfo() {
        }

        public BitmapInfo(File file, int wid, int high) {
            mFile = file;
            mWidth = wid;
            mHeight = high;
        }
    }
}
