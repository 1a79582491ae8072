// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiPhoto {
    public int id;
    public int owner_id;

    public VKApiPhoto parse(JSONObject from) {
        id = from.optInt("id");
        owner_id = from.optInt("owner_id");
        return this;
    }
}
