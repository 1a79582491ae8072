/*
 * Facebook user model. fromGraphUser fills an MCSUser from a Graph API user JSON object, and
 * getAvatarUrl builds a profile picture URL from the user id through the Facebook SDK's
 * ImageRequest.
 */
package com.my.mcsocial;

import com.facebook.internal.ImageRequest;

import org.json.JSONException;
import org.json.JSONObject;

class MCSFbUser extends MCSUser {

    public MCSFbUser() {
        super(MCSocial.FACEBOOK);
    }

    @Override
    public String getAvatarUrl(int width, int height) {
        String url = "";

        // Any exception while building the URL is logged, and an empty string is returned.
        try {
            url = ImageRequest.getProfilePictureUri(userId(), width, height).toString();
        } catch (Exception e) {
            MCSLog.i("Fail to create avatar url for Facebook", e);
        }

        return url;
    }

    static MCSFbUser fromGraphUser(JSONObject user) {
        MCSFbUser result = new MCSFbUser();

        try {
            // Only the id is read with getString, so a missing id throws JSONException, which is
            // logged, and the partly filled user is still returned. The other fields use opt
            // methods and default to empty.
            result.setId(user.getString("id"));
            result.setName(user.optString(""), user.optString("name"), user.optString("first_name"), user.optString("last_name"), user.optString("middle_name"));

            String birthday = user.optString("birthday");
            if (birthday != null && birthday.length() > 0) {
                // Строка типа ММ/ДД/ГГГГ или ММ/ДД
                String[] dateComponents = birthday.split("/");
                if (dateComponents.length == 2) {
                    result.setBirthDate(new MCSDate(Integer.parseInt(dateComponents[1]), Integer.parseInt(dateComponents[0])));
                } else if (dateComponents.length == 3) {
                    result.setBirthDate(new MCSDate(Integer.parseInt(dateComponents[1]), Integer.parseInt(dateComponents[0]), Integer.parseInt(dateComponents[2])));
                }
            }

            JSONObject location = user.optJSONObject("location");
            if (location != null) {
                result.setLocation(location.optString("name"));
            }

            result.setGender(user.optString("gender"));

        } catch (JSONException ex) {
            MCSLog.error("Can not parse Facebook User JSON", ex);
        }

        return result;
    }
}
