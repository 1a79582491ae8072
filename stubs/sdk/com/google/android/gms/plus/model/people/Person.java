// Stand-in for Google Play services (Plus Person): not the real SDK.
package com.google.android.gms.plus.model.people;

import java.util.List;

/** A Google+ profile; a test sets the parts it needs (unset parts are absent). */
public class Person {
    private final String mId;
    private final String mDisplayName;
    public String nickname;
    public Name name;
    /** One of Gender's values, or -1 (absent). */
    public int gender = -1;
    /** "YYYY-MM-DD". */
    public String birthday;
    public List<PlacesLived> placesLived;
    public Image image;

    public Person(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public boolean hasId() {
        return mId != null;
    }

    public String getId() {
        return mId;
    }

    public boolean hasDisplayName() {
        return mDisplayName != null;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean hasNickname() {
        return nickname != null;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean hasName() {
        return name != null;
    }

    public Name getName() {
        return name;
    }

    public boolean hasGender() {
        return gender >= 0;
    }

    public int getGender() {
        return gender;
    }

    public boolean hasBirthday() {
        return birthday != null;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean hasPlacesLived() {
        return placesLived != null;
    }

    public List<PlacesLived> getPlacesLived() {
        return placesLived;
    }

    public boolean hasImage() {
        return image != null;
    }

    public Image getImage() {
        return image;
    }

    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;

        private Gender() {
        }
    }

    public static class Name {
        private final String mGivenName;
        private final String mFamilyName;
        private final String mMiddleName;

        public Name(String givenName, String familyName, String middleName) {
            mGivenName = givenName;
            mFamilyName = familyName;
            mMiddleName = middleName;
        }

        public boolean hasGivenName() {
            return mGivenName != null;
        }

        public String getGivenName() {
            return mGivenName;
        }

        public boolean hasFamilyName() {
            return mFamilyName != null;
        }

        public String getFamilyName() {
            return mFamilyName;
        }

        public boolean hasMiddleName() {
            return mMiddleName != null;
        }

        public String getMiddleName() {
            return mMiddleName;
        }
    }

    public static class PlacesLived {
        private final String mValue;
        private final boolean mPrimary;

        public PlacesLived(String value, boolean primary) {
            mValue = value;
            mPrimary = primary;
        }

        /**
         * Always true in this stub, whatever was passed to the constructor; in Google Play
         * services hasPrimary reports whether the profile data actually holds the primary flag.
         */
        public boolean hasPrimary() {
            return true;
        }

        public boolean isPrimary() {
            return mPrimary;
        }

        public boolean hasValue() {
            return mValue != null;
        }

        public String getValue() {
            return mValue;
        }
    }

    public static class Image {
        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        public boolean hasUrl() {
            return mUrl != null;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
