/*
 * Social network user whose network id is fixed at construction and whose profile fields are
 * filled by package-private setters. String fields start empty rather than null, and birthDate
 * stays null until set. getAvatarUrl returns an empty string unless a subclass overrides it.
 */
package com.my.mcsocial;

/**
 * Пользователь соцсети. Наследники соцсетей знают, где взять аватар.
 */
public class MCSUser {
    private final int mSocialId;
    private String mUserId = "";
    private String mNick = "";
    private String mFullName = "";
    private String mFirstName = "";
    private String mLastName = "";
    private String mMiddleName = "";
    private String mGender = "";
    private MCSDate mBirthDate;
    private String mLocation = "";

    MCSUser(int socialId) {
        mSocialId = socialId;
    }

    public int socialId() {
        return mSocialId;
    }

    public String userId() {
        return mUserId;
    }

    public String nick() {
        return mNick;
    }

    public String fullName() {
        return mFullName;
    }

    public String firstName() {
        return mFirstName;
    }

    public String lastName() {
        return mLastName;
    }

    public String middleName() {
        return mMiddleName;
    }

    public String gender() {
        return mGender;
    }

    public MCSDate birthDate() {
        return mBirthDate;
    }

    public String location() {
        return mLocation;
    }

    /**
     * This version ignores the size and returns an empty string.
     */
    public String getAvatarUrl(int width, int height) {
        return "";
    }

    void setId(String id) {
        mUserId = id;
    }

    /**
     * Sets all five name fields together; passing null replaces the empty default with null.
     */
    void setName(String nick, String fullName, String firstName, String lastName, String middleName) {
        mNick = nick;
        mFullName = fullName;
        mFirstName = firstName;
        mLastName = lastName;
        mMiddleName = middleName;
    }

    void setGender(String gender) {
        mGender = gender;
    }

    void setBirthDate(MCSDate birthDate) {
        mBirthDate = birthDate;
    }

    void setLocation(String location) {
        mLocation = location;
    }
}
