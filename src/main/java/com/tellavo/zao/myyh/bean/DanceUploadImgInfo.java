/*
 * Plain holder for one upload record made of three strings (type, md5 and upload_info) that the
 * DAO can store and that Android components can pass around as a Parcelable.
 */
package com.tellavo.zao.myyh.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DanceUploadImgInfo  implements Parcelable {

    public DanceUploadImgInfo () {

    }
    /**
     * The argument order matches the column order the DAO reads, so readEntity can build the
     * object positionally.
     */
    public DanceUploadImgInfo (String type, String md5, String upload_info) {
        this.type = type;
        this.md5=md5;
        this.upload_info=upload_info;
    }


    public static final Creator<DanceUploadImgInfo > CREATOR = new Creator<DanceUploadImgInfo >() {
        @Override
        public DanceUploadImgInfo  createFromParcel(Parcel in) {
            return new DanceUploadImgInfo (in);
        }

        @Override
        public DanceUploadImgInfo [] newArray(int size) {
            return new DanceUploadImgInfo [size];
        }
    };
    public String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUpload_info() {
        return upload_info;
    }

    public void setUpload_info(String upload_info) {
        this.upload_info = upload_info;
    }

    public String md5;
    public String upload_info;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would swap the values. Null strings come back as null.
     */
    protected DanceUploadImgInfo (Parcel in) {
        type=in.readString();
        md5=in.readString();
        upload_info=in.readString();
     }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(md5);
        dest.writeString(upload_info);
     }

    @Override

    public int describeContents() {
        return 0;
    }
}
