package com.brameno.android.api.realm;

import io.realm.RealmObject;

/**
 * Realm-stored device with plain accessors. Only type, ssid and id are kept; the rest of a device
 * is live state that is fetched again.
 */
public class RealmDevice extends RealmObject {
    private String id;
    private String ssid;
    private String type;

    public String getId() {
        return id;
    }

    public String getSsid() {
        return ssid;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
