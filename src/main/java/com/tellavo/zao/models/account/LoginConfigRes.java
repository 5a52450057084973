/*
 * Login configuration that Gson reads and that Android carries in parcels. It holds the terms and
 * privacy URLs, a display text, a list of country codes and a list of ProtocolTabModel tabs. The
 * field names differ from the JSON keys, so @SerializedName maps eula_url, privacy_url, text and
 * country, while tabs is matched by its own field name. Each parcel round trip writes and reads
 * the five values in one fixed order.
 */
package com.tellavo.zao.models.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginConfigRes implements Parcelable {

    @SerializedName("eula_url")
    private String useProtocol;
    @SerializedName("privacy_url")
    private String priacyProtocol;
    @SerializedName("text")
    private String showTxt;
    @SerializedName("country")
    private List<String> countryCodes;
    private List<ProtocolTabModel> tabs;

    public LoginConfigRes() {
    }

    /**
     * Reads the five fields in the order writeToParcel writes them. A null list written by
     * writeStringList or writeTypedList is read back as null, not as an empty list.
     */
    protected LoginConfigRes(Parcel in) {
        useProtocol = in.readString();
        priacyProtocol = in.readString();
        showTxt = in.readString();
        countryCodes = in.createStringArrayList();
        tabs = in.createTypedArrayList(ProtocolTabModel.CREATOR);
    }

    public static final Creator<LoginConfigRes> CREATOR = new Creator<LoginConfigRes>() {
        @Override
        public LoginConfigRes createFromParcel(Parcel in) {
            return new LoginConfigRes(in);
        }

        @Override
        public LoginConfigRes[] newArray(int size) {
            return new LoginConfigRes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor. A new field must be added at the
        // same position on both sides, or every later value shifts.
        dest.writeString(useProtocol);
        dest.writeString(priacyProtocol);
        dest.writeString(showTxt);
        dest.writeStringList(countryCodes);
        dest.writeTypedList(tabs);
    }

    public String getUseProtocol() {
        return useProtocol;
    }

    public void setUseProtocol(String useProtocol) {
        this.useProtocol = useProtocol;
    }

    public String getPriacyProtocol() {
        return priacyProtocol;
    }

    public void setPriacyProtocol(String priacyProtocol) {
        this.priacyProtocol = priacyProtocol;
    }

    public String getShowTxt() {
        return showTxt;
    }

    public void setShowTxt(String showTxt) {
        this.showTxt = showTxt;
    }

    public List<String> getCountryCodes() {
        return countryCodes;
    }

    public void setCountryCodes(List<String> countryCodes) {
        this.countryCodes = countryCodes;
    }

    public List<ProtocolTabModel> getTabs() { return tabs; }

    public void setTabs(List<ProtocolTabModel> tabs) { this.tabs = tabs; }
}
