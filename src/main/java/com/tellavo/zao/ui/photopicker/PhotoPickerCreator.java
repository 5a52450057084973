/*
 * Builds the arguments for a clip-and-pick screen through a chained builder and launches
 * ClipPickerActivity with them. from2 binds the calling activity weakly and resets the arguments.
 * Each setter, and start, then require that binding, and start clears it, so every request begins
 * with from2 again. The arguments travel as a Parcelable PickerArgField holding counts, crop
 * settings, output size and margins, with an optional nested ImageCropOptions. One shared instance
 * serves every caller; from2 replaces its arguments, so nothing from an earlier request carries
 * over.
 */
package com.tellavo.zao.ui.photopicker;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * 图片选择裁剪的工具
 */
public class PhotoPickerCreator {

    /**
     * Holder idiom: the JVM creates the single instance on the first call to getInstance, when
     * InstanceHolder is initialized.
     */
    private static final class InstanceHolder {
        private static final PhotoPickerCreator instance = new PhotoPickerCreator();
    }

    private static PhotoPickerCreator getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Crop width and height, parceled as two ints in that order.
     */
    public static final class ImageCropOptions implements Parcelable {

        private int cropWidth;
        private int cropHeight;

        public ImageCropOptions(int cropWidth, int cropHeight) {
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
        }

        /**
         * Must read in the same order that writeToParcel writes: width, then height.
         */
        protected ImageCropOptions(Parcel in) {
            cropWidth = in.readInt();
            cropHeight = in.readInt();
        }

        public static final Creator<ImageCropOptions> CREATOR = new Creator<ImageCropOptions>() {
            @Override
            public ImageCropOptions createFromParcel(Parcel in) {
                return new ImageCropOptions(in);
            }

            @Override
            public ImageCropOptions[] newArray(int size) {
                return new ImageCropOptions[size];
            }
        };

        public int getCropWidth() {
            return cropWidth;
        }

        public int getCropHeight() {
            return cropHeight;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(cropWidth);
            dest.writeInt(cropHeight);
        }
    }

    /**
     * The enclosing builder sets these fields directly; other code only reads them through getters
     * or rebuilds them from a Parcel.
     */
    public static class PickerArgField implements Parcelable {
        private String title;
        private String subTitle;
        private int maxRange;

        private int minCount;
        private int maxCount;
        private boolean showCamera;

        private ImageCropOptions cropOptions;

        private int cropAspectX;
        private int cropAspectY;
        private String cropFormat;

        private int outputWidth;
        private int outputHeight;

        private int marginLeft;
        private int marginTop;

        private String privacyText;
        private String fromType;

        private PickerArgField() {
            // -1 means no range has been set yet; start overwrites it with the requested range.
            maxRange = -1;
        }

        protected PickerArgField(Parcel in) {
            maxRange = in.readInt();
            title = in.readString();
            subTitle = in.readString();
            minCount = in.readInt();
            maxCount = in.readInt();
            // showCamera is written as 1 or 0, so any value other than 1 reads back as false.
            showCamera = in.readInt() == 1;
            // The nested options need their own class loader to be rebuilt; a null written by
            // writeToParcel reads back as null.
            cropOptions = in.readParcelable(ImageCropOptions.class.getClassLoader());
            cropAspectX = in.readInt();
            cropAspectY = in.readInt();
            cropFormat = in.readString();
            outputWidth = in.readInt();
            outputHeight = in.readInt();
            marginLeft = in.readInt();
            marginTop = in.readInt();
            privacyText = in.readString();
            fromType = in.readString();
        }

        public static final Creator<PickerArgField> CREATOR = new Creator<PickerArgField>() {
            @Override
            public PickerArgField createFromParcel(Parcel in) {
                return new PickerArgField(in);
            }

            @Override
            public PickerArgField[] newArray(int size) {
                return new PickerArgField[size];
            }
        };

        public int getMaxRange() {
            return maxRange;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public int getMinCount() {
            return minCount;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public boolean isShowCamera() {
            return showCamera;
        }

        public ImageCropOptions getCropOptions() {
            return cropOptions;
        }

        public int getCropAspectX() {
            return cropAspectX;
        }

        public int getCropAspectY() {
            return cropAspectY;
        }

        public String getCropFormat() {
            return cropFormat;
        }

        public int getOutputWidth() {
            return outputWidth;
        }

        public int getOutputHeight() {
            return outputHeight;
        }

        public int getMarginLeft() {
            return marginLeft;
        }

        public int getMarginTop() {
            return marginTop;
        }

        public String getPrivacyText() {
            return privacyText;
        }

        public String getFromType() {
            return fromType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here is the contract with the Parcel constructor above. Adding,
            // removing or reordering a field must change both together, or every later field is
            // read from the wrong slot.
            dest.writeInt(maxRange);
            dest.writeString(title);
            dest.writeString(subTitle);
            dest.writeInt(minCount);
            dest.writeInt(maxCount);
            dest.writeInt(showCamera ? 1 : 0);
            dest.writeParcelable(cropOptions, flags);
            dest.writeInt(cropAspectX);
            dest.writeInt(cropAspectY);
            dest.writeString(cropFormat);
            dest.writeInt(outputWidth);
            dest.writeInt(outputHeight);
            dest.writeInt(marginLeft);
            dest.writeInt(marginTop);
            dest.writeString(privacyText);
            dest.writeString(fromType);
        }
    }

    // the activity instance
    private WeakReference contextRef;
    /**
     * Replaced on every from2 and resetArgs call; the setters change it in place.
     */
    private PickerArgField argField;

    public static PhotoPickerCreator from2(Activity activity) {
        PhotoPickerCreator creator = getInstance();
        creator.contextRef = new WeakReference(activity);
        // Resetting here drops every setting from the previous request on the shared instance.
        creator.resetArgs();
        return creator;
    }

    /**
     * Can be called mid-chain to discard the settings while keeping the bound activity.
     */
    public PhotoPickerCreator resetArgs() {
        argField = new PickerArgField();
        return this;
    }

    public PhotoPickerCreator setMinCount(int minCount) {
        checkFrom();
        argField.minCount = minCount;
        return this;
    }

    public PhotoPickerCreator setTitle(String title) {
        checkFrom();
        argField.title = title;
        return this;
    }

    public PhotoPickerCreator setSubTitle(String subTitle) {
        checkFrom();
        argField.subTitle = subTitle;
        return this;
    }

    public PhotoPickerCreator setMaxCount(int maxCount) {
        checkFrom();
        argField.maxCount = maxCount;
        return this;
    }

    public PhotoPickerCreator showCamera(boolean showCamera) {
        checkFrom();
        argField.showCamera = showCamera;
        return this;
    }

    public PhotoPickerCreator setCropOptions(ImageCropOptions options) {
        checkFrom();
        argField.cropOptions = options;
        return this;
    }

    public PhotoPickerCreator setCropAspect(int cropAspectX, int cropAspectY, String cropFormat) {
        checkFrom();
        argField.cropAspectX = cropAspectX;
        argField.cropAspectY = cropAspectY;
        argField.cropFormat = cropFormat;
        return this;
    }

    public PhotoPickerCreator setOutputAndMargin(int width, int height, int marginLeft, int marginTop) {
        checkFrom();
        argField.outputWidth = width;
        argField.outputHeight = height;
        argField.marginLeft = marginLeft;
        argField.marginTop = marginTop;
        return this;
    }

    /**
     * 发起请求
     *
     * @param range 选择照片的范围，不能小于0
     */
    public void start(int range) {
        checkFrom();
        // Zero is accepted; only negative ranges are rejected.
        if (range < 0) {
            throw new IllegalArgumentException("range > 0");
        }

        argField.maxRange = range;
        final Object context = contextRef.get();
        // The reference is raw, so get returns Object and the target is chosen by type. If the
        // activity has been collected, or the referent is neither type, nothing is launched.
        if (context instanceof Activity) {
            ClipPickerActivity.launchFromActivity((Activity) context, argField);
        } else if (context instanceof Fragment) {
            ClipPickerActivity.launchFromFragment((Fragment) context, argField);
        }
        // Cleared even when nothing was launched, so any following setter or start throws until
        // from2 binds again.
        contextRef = null;
    }

    /**
     * Guards against use before from2 or after start, both of which leave contextRef null.
     */
    private void checkFrom() {
        if (contextRef == null) {
            throw new RuntimeException("invoke from() first");
        }
    }
}
