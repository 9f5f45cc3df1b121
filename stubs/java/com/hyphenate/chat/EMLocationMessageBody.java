// Stand-in for the Hyphenate IM SDK's EMLocationMessageBody: a place (latitude, longitude, address).
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMLocationMessageBody extends EMMessageBody {
    private final double latitude, longitude;
    private final String address;

    EMLocationMessageBody(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getAddress() { return address; }

    void write(JSONObject o) throws JSONException { o.put("lat", latitude).put("lng", longitude).put("address", address); }
}
