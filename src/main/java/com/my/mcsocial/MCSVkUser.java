/*
 * Converts a VK API user record into the library's user model and later picks an avatar URL for a
 * requested width. fromVKUser fills a new instance with id, names, gender, birth date, location
 * and four photo URLs. getAvatarUrl only reads those photo fields, falling back to another size
 * when the preferred one is null or empty.
 */
package com.my.mcsocial;

import com.vk.sdk.api.model.VKApiUserFull;

import org.json.JSONException;

class MCSVkUser extends MCSUser {
	private String mPhoto50;
	private String mPhoto100;
	private String mPhoto200;
	private String mPhotoMax;

	private MCSVkUser() {
		super(MCSocial.VKONTAKTE);
	}

	@Override
	public String getAvatarUrl(int width, int height) {
		String result;
		// Width picks a size bucket and height plays no part. For example, width 80 returns
		// mPhoto100 if it is non-empty, else mPhotoMax if non-empty, else mPhoto50.
		if (width <= 50) {
			if (mPhoto50 != null && mPhoto50.length() > 0) {
				result = mPhoto50;
			}else {
				// In this bucket mPhotoMax is returned without an emptiness check, so the result
				// can be null or empty.
				result = mPhotoMax;
			}
		}else if (width <= 100) {
			if (mPhoto100 != null && mPhoto100.length() > 0) {
				result = mPhoto100;
			}else if (mPhotoMax != null && mPhotoMax.length() > 0) {
				result = mPhotoMax;
			}else {
				result = mPhoto50;
			}
		}else if (width <= 200) {
			if (mPhoto200 != null && mPhoto200.length() != 0) {
				result = mPhoto200;
			}
			else if (mPhotoMax != null && mPhotoMax.length() > 0) {
				result = mPhotoMax;
			}else if (mPhoto100 != null && mPhoto100.length() > 0) {
				result = mPhoto100;
			}
			else{
				result = mPhoto50;
			}
		}else {
			// Any width above 200 returns mPhotoMax, which stays null if reading photo_max failed
			// in fromVKUser.
			result = mPhotoMax;
		}

		MCSLog.v("getAvatarUrl all photos: 50: %s, 100: %s, 200: %s, max: %s",
				(mPhoto50 != null) ? mPhoto50 : "",
				(mPhoto100 != null) ? mPhoto100 : "",
				(mPhoto200 != null) ? mPhoto200 : "",
				(mPhotoMax != null) ? mPhotoMax : "");
		MCSLog.v("getAvatarUrl for user: %s is %s", nick(), result);
		return result;
	}

	static MCSVkUser fromVKUser(VKApiUserFull vkUser) {
		MCSVkUser result = new MCSVkUser();
		result.setId(String.valueOf(vkUser.getId()));

		String nick = vkUser.nickname;
		// The nickname falls back to screen_name when it is null or empty.
		if (nick == null || nick.length() == 0) {
			nick = vkUser.screen_name;
		}
		String fullName = vkUser.first_name + " " + vkUser.last_name;
		result.setName(nick, fullName, vkUser.first_name, vkUser.last_name, "");
		
		// Sex code 1 maps to "female" and 2 to "male". Any other value, such as 0, gives
		// "unknown".
		switch (vkUser.sex) {
		case 1: result.setGender("female"); break;
		case 2: result.setGender("male"); break;
		default:
			result.setGender("unknown"); 
			break;
		}
		
		if (vkUser.bdate != null && vkUser.bdate.length() > 0) {
			// The split is on literal dots. "12.5" gives two parts, passed as (12, 5), and
			// "12.5.1990" gives three. Any other count leaves the birth date unset.
			String[] dateComponents = vkUser.bdate.split("\\.");
			if (dateComponents.length == 2) {
				result.setBirthDate(new MCSDate(
						Integer.parseInt(dateComponents[0]), 
						Integer.parseInt(dateComponents[1])));
			}
			else if (dateComponents.length == 3) {
				result.setBirthDate(new MCSDate(
						Integer.parseInt(dateComponents[0]), 
						Integer.parseInt(dateComponents[1]), 
						Integer.parseInt(dateComponents[2])));
			}
		}
		
		// Country "A" with city "B" gives "A, B", city alone gives "B", and neither gives "".
		String locationValue = ((vkUser.country != null) ? vkUser.country.title : "");
		if (vkUser.city != null && vkUser.city.title.length() > 0) {
			locationValue += (locationValue.length() > 0 ? ", " : "") + vkUser.city.title;
		}
		result.setLocation(locationValue);

		result.mPhoto50 = (vkUser.photo_50 != null) ? vkUser.photo_50 : "";
		// Each missing size falls back to the raw field one size smaller. When both photo_100 and
		// photo_200 are null, mPhoto200 ends up null.
		result.mPhoto100 = (vkUser.photo_100 != null) ? vkUser.photo_100 : vkUser.photo_50;
		result.mPhoto200 = (vkUser.photo_200 != null) ? vkUser.photo_200 : vkUser.photo_100;

		MCSLog.v("fromVKUser vkuser nick:%s photo50:%s, photo100:%s, photo200:%s, photo_max:%s, photo_big:%s",
				nick,
				vkUser.photo_50,
				vkUser.photo_100,
				vkUser.photo_200,
				vkUser.photo_max,
				vkUser.photo_big);

		try {

			// photo_max is read from the raw JSON fields when present, otherwise photo_200 is
			// used. On a JSONException mPhotoMax stays null and the error is only logged.
			result.mPhotoMax = (vkUser.fields != null && vkUser.fields.has("photo_max")) ? vkUser.fields.getString("photo_max") : vkUser.photo_200;

		} catch (JSONException ex) {
			MCSLog.v("Fail to parse VK user avatar: " + ex);
		}

		MCSLog.v("fromVKUser mcsuser photo50:%s, photo100:%s, photo200:%s, photo_max:%s",

				result.mPhoto50,
				result.mPhoto100,
				result.mPhoto200,
				result.mPhotoMax);

		return result;
	}
}
