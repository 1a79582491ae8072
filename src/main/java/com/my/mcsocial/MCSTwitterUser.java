/*
 * Builds an MCSUser from a twitter4j User, using the screen name and name, the location and four
 * HTTPS avatar URLs. Instances are made only through fromTwitterUser, and getAvatarUrl picks an
 * avatar by the smaller requested side.
 */
package com.my.mcsocial;

import twitter4j.User;

class MCSTwitterUser extends MCSUser {
    private String mAvatarMini;
    private String mAvatar;
    private String mAvatarBigger;
    private String mAvatarOriginal;

    /**
     * Private so every instance goes through fromTwitterUser and has its avatar fields filled.
     */
    private MCSTwitterUser() {
        super(MCSocial.TWITTER);
    }

    @Override
    public String getAvatarUrl(int width, int height) {
        int min = Math.min(width, height);
        // Thresholds are 24, 48 and 73 pixels: 60x200 gives 60, the bigger avatar; anything above
        // 73 gets the original image.
        if (min <= 24) {
            return mAvatarMini;
        } else if (min <= 48) {
            return mAvatar;
        } else if (min <= 73) {
            return mAvatarBigger;
        } else {
            return mAvatarOriginal;
        }
    }

    static MCSTwitterUser fromTwitterUser(User twitterUser) {
        MCSTwitterUser user = new MCSTwitterUser();
        user.setId(String.valueOf(twitterUser.getId()));
        // The screen name fills the first name slot and the display name the second; the remaining
        // parts stay empty.
        user.setName(twitterUser.getScreenName(), twitterUser.getName(), "", "", "");
        user.setGender("unknown");
        // A null location becomes an empty string.
        user.setLocation(twitterUser.getLocation() != null ? twitterUser.getLocation() : "");
        user.mAvatarMini = twitterUser.getMiniProfileImageURLHttps();
        user.mAvatar = twitterUser.getProfileImageURLHttps();
        user.mAvatarBigger = twitterUser.getBiggerProfileImageURLHttps();
        user.mAvatarOriginal = twitterUser.getOriginalProfileImageURLHttps();
        return user;
    }
}
