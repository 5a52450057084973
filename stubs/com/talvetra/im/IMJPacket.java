// Stand-in for the IMJ client SDK's JSON packet (com.talvetra.im), written from the momomessage callers.
package com.talvetra.im;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMJPacket implements Parcelable {
    protected JSONObject jsonObj = new JSONObject();

    public IMJPacket() {
    }

    public IMJPacket(String json) throws JSONException {
        jsonObj = new JSONObject(json);
    }

    public IMJPacket(Parcel in) {
        try {
            jsonObj = new JSONObject(in.readString());
        } catch (Exception e) {
            jsonObj = new JSONObject();
        }
    }

    public String getId() { return jsonObj.optString("id", null); }

    public void setId(String id) {
        try { jsonObj.put("id", id); } catch (JSONException ignored) { }
    }

    public String getAction() { return jsonObj.optString("_", null); }

    public String getNameSpace() { return jsonObj.optString("ns", null); }

    public int getType() { return jsonObj.optInt("type"); }

    public JSONObject getJSONObject() { return jsonObj; }

    public String getString(String key) throws JSONException { return jsonObj.getString(key); }

    public int getInt(String key) throws JSONException { return jsonObj.getInt(key); }

    public boolean has(String key) { return jsonObj.has(key); }

    public String optString(String key) { return jsonObj.optString(key); }

    public String optString(String key, String def) { return jsonObj.optString(key, def); }

    public int optInt(String key, int def) { return jsonObj.optInt(key, def); }

    public long optLong(String key, long def) { return jsonObj.optLong(key, def); }

    public String toJson() { return jsonObj.toString(); }

    public byte[] getBody() { return toJson().getBytes(); }

    public boolean hasBody() { return jsonObj.has("body"); }

    public void read(IMJPacket packet) throws JSONException {
        jsonObj = new JSONObject(packet.toJson());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(toJson()); }

    @Override
    public int describeContents() { return 0; }

    @Override
    public String toString() { return toJson(); }

    public static final Parcelable.Creator<IMJPacket> CREATOR = new Parcelable.Creator<IMJPacket>() {
        public IMJPacket createFromParcel(Parcel source) { return new IMJPacket(source); }
        public IMJPacket[] newArray(int size) { return new IMJPacket[size]; }
    };
}
