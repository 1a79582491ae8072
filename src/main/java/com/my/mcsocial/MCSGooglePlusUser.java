package com.my.mcsocial;

import com.google.android.gms.plus.model.people.Person;

import java.util.List;

class MCSGooglePlusUser extends MCSUser {

    /**
     * Get the best available avatar image URI.
     * @param width Width of a user's image to return in pixels.
     * @param height Height of a user's image to return in pixels.
     * @return Direct URI to the requested size avatar image.
     */
    @Override
    public String getAvatarUrl(int width, int height) {
        // Height is ignored and only the width is sent as the size. For example, base "photo.jpg"
        // with width 120 gives "photo.jpg?sz=120". An empty base gives "".
        return mImageUrl == null || mImageUrl.length() == 0 ? "" :
                String.format("%s?sz=%d", mImageUrl, width);
    }

    MCSGooglePlusUser() {
        super(MCSocial.GOOGLE_PLUS);
    }

    static MCSGooglePlusUser fromPerson(Person item) {
        MCSGooglePlusUser result = new MCSGooglePlusUser();

        // Name-related fields
        if (item.hasId()) {
            // Without an id, setId is never called.
            result.setId(item.getId());
        }
        String nickname = item.hasNickname() ? item.getNickname() : "";
        String displayName = item.hasDisplayName() ? item.getDisplayName() : "";
        String firstName = "";
        String lastName = "";
        String middleName = "";
        if (item.hasName()) {
            Person.Name name = item.getName();
            if (name.hasGivenName()) {
                firstName = name.getGivenName();
            }
            if (name.hasFamilyName()) {
                lastName = name.getFamilyName();
            }
            if (name.hasMiddleName()) {
                middleName = name.getMiddleName();
            }
        }
        result.setName(
            nickname, // nickname
            displayName, //display name
            firstName, // first name
            lastName, // last name
            middleName  // middle name
        );

        // Gender
        if (item.hasGender()) {
            switch (item.getGender()) {
                case Person.Gender.MALE: result.setGender("male");
                    break;
                case Person.Gender.FEMALE: result.setGender("female");
                    break;
                // Any gender value other than the two known ones is stored as "other".
                default: result.setGender("other");
                    break;
            }
        }

        // Birthday
        if (item.hasBirthday()) {
            // The expected form is year-month-day, reordered below into MCSDate's day, month,
            // year. Any other number of parts leaves the birth date unset.
            String[] bdayParts = item.getBirthday().split("-");
            if (bdayParts.length == 3) {
                result.setBirthDate(new MCSDate(
                        Integer.parseInt(bdayParts[2]), // day
                        Integer.parseInt(bdayParts[1]), // month
                        Integer.parseInt(bdayParts[0])  // year
                ));
            }
        }

        // Location
        if (item.hasPlacesLived()) {
            List<Person.PlacesLived> places = item.getPlacesLived();
            // Each primary place overwrites the one before, so the last primary place in the list
            // wins.
            for (Person.PlacesLived currPlace : places) {
                if (currPlace.hasPrimary() && currPlace.isPrimary() && currPlace.hasValue()) {
                    result.setLocation(currPlace.getValue());
                }
            }
        }

        // Image
        if (item.hasImage() && item.getImage().hasUrl()) {
            result.setImageUrl(item.getImage().getUrl());
        }
        else {
            // This is set directly rather than through setImageUrl, and getAvatarUrl then returns
            // "".
            result.mImageUrl = "";
        }

        return result;
    }

    // Private

    private String mImageUrl;

    private void setImageUrl(String url) {
        this.mImageUrl = url;
        // Strip out the parameter for actual image size - makes it possible to
        // request any size later
        if (mImageUrl != null && mImageUrl.length() > 0) {
            int index = mImageUrl.indexOf("?sz");
            if (index != -1) {
                // Everything from "?sz" on is cut, so "photo.jpg?sz=50" becomes "photo.jpg" and
                // getAvatarUrl can append any size.
                mImageUrl = mImageUrl.substring(0, index);
            }
        }
    }

}
