// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUserFull {
    public int id;
    public String first_name;
    public String last_name;
    public String nickname;
    public String screen_name;
    /** 1 female, 2 male, 0 unknown. */
    public int sex;
    public String bdate;
    public VKApiCountry country;
    public VKApiCity city;
    public String photo_50;
    public String photo_100;
    public String photo_200;
    public String photo_max;
    public String photo_big;
    /** The parsed JSON object. */
    public JSONObject fields;

    public int getId() {
        return id;
    }

    public VKApiUserFull parse(JSONObject from) {
        fields = from;
        id = from.optInt("id");
        first_name = from.optString("first_name", null);
        last_name = from.optString("last_name", null);
        nickname = from.optString("nickname", null);
        screen_name = from.optString("screen_name", null);
        sex = from.optInt("sex");
        bdate = from.optString("bdate", null);
        photo_50 = from.optString("photo_50", null);
        photo_100 = from.optString("photo_100", null);
        photo_200 = from.optString("photo_200", null);
        photo_max = from.optString("photo_max", null);
        photo_big = from.optString("photo_big", null);
        final JSONObject countryJson = from.optJSONObject("country");
        if (countryJson != null) {
            // Only the title is read for country and city here; the VK SDK's country and city
            // models also take the id.
            country = new VKApiCountry();
            country.title = countryJson.optString("title");
        }
        final JSONObject cityJson = from.optJSONObject("city");
        if (cityJson != null) {
            city = new VKApiCity();
            city.title = cityJson.optString("title");
        }
        return this;
    }
}
