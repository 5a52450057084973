/*
 * Captures a latitude/longitude pair and writes it to JSON under the keys "lat" and "lng".
 */
package com.dorviria.xscan.bean;

import com.dorviria.xscan.app.MAppContext;

import internal.scan.sdk.location.LocationProvider;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经纬度
 */
public class MNLocation implements Serializable {
    public static final long serialVersionUID = 4L;
    public float latitude; // 纬度
    public float longitude;//经度

    public MNLocation(){
        // Each new instance copies the LocationProvider's last known location at construction
        // time, looked up with the context from MAppContext; later location changes do not update
        // it.
        LocationProvider.Location lastLocation = LocationProvider.getInstance(MAppContext.getContext()).getLocation();
        this.latitude = lastLocation.latitude;
        this.longitude = lastLocation.longitude;
    }

    public static JSONObject generateJson(MNLocation location) throws JSONException {
        // Null input gives null output.
        if (location == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        json.put("lat", location.latitude);
        json.put("lng", location.longitude);
        return json;
    }
}
