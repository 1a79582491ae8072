/*
 * Maps a user profile JSON object onto an MCSUser and picks one of three avatar URLs by requested
 * size; missing text fields become empty strings.
 */
package com.my.mcsocial;

import org.json.JSONObject;

class MCSMailRuUser extends MCSUser {
    private String mAvatarSmall;
    private String mAvatar;
    private String mAvatarBig;

    public MCSMailRuUser() {
        super(MCSocial.MAILRU);
    }

    @Override
    public String getAvatarUrl(int width, int height) {
        // Chooses by the smaller side: under 45 gives the small picture, over 300 the big one, and
        // anything from 45 to 300 the normal one. Example: 50x400 has a minimum of 50, so mAvatar
        // is returned.
        int min = Math.min(width, height);
        if (min < 45) {
            return mAvatarSmall;
        } else if (min > 300) {
            return mAvatarBig;
        } else {
            return mAvatar;
        }
    }

    static MCSMailRuUser fromJSON(JSONObject jsObject) {
        MCSMailRuUser user = new MCSMailRuUser();

        user.setId(jsObject.optString("uid", ""));

        String firstName = jsObject.optString("first_name", "");
        String lastName = jsObject.optString("last_name", "");
        // With both names missing, this is a single space.
        String fullName = firstName + " " + lastName;

        String nick = jsObject.optString("nick", "");
        user.setName(nick, fullName, firstName, lastName, "");

        int sex = jsObject.optInt("sex", -1);
        String gender;
        // 0 maps to male and 1 to female; a missing field (-1) or any other value gives unknown.
        switch (sex) {
            case 0:
                gender = "male";
                break;
            case 1:
                gender = "female";
                break;
            default:
                gender = "unknown";
                break;
        }
        user.setGender(gender);

        String birthDay = jsObject.optString("birthday", "");
        if (birthDay.length() > 0) {
            // Accepts two or three dot-separated numbers, passed to MCSDate in the order they
            // appear. Any other part count leaves the birth date unset, and a non-numeric part
            // throws NumberFormatException.
            String[] parts = birthDay.split("\\.");
            if (parts.length == 2) {
                user.setBirthDate(new MCSDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
            } else if (parts.length == 3) {
                user.setBirthDate(new MCSDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
            }
        }


        JSONObject location = jsObject.optJSONObject("location");
        if (location != null) {
            String country = "";
            if (location.has("country")) {
                country = location.optJSONObject("country").optString("name", "");
            }

            String region = "";
            if (location.has("region")) {
                region = location.optJSONObject("region").optString("name", "");
            }

            String city = "";
            if (location.has("city")) {
                city = location.optJSONObject("city").optString("name", "");
            }

            // Joins the names as country, region, city, adding a comma only before a non-empty
            // region or city; for example, country A, no region and city C give "A, C".
            StringBuilder sb = new StringBuilder();
            sb.append(country);
            if (region.length() > 0) {
                sb.append(", ");
                sb.append(region);
            }
            if (city.length() > 0) {
                sb.append(", ");
                sb.append(city);
            }
            user.setLocation(sb.toString());
        }

        user.mAvatarSmall = jsObject.optString("pic_small", "");
        user.mAvatar = jsObject.optString("pic", "");
        user.mAvatarBig = jsObject.optString("pic_big", "");

        return user;
    }
}
