/*
 * Game invite filled from both sides: the caller sets message, data, preview image, nonUsers and
 * the ids to invite, and package code records the invited ids, invite id and social network id
 * through package-private setters, which the callbacks and MCSocialTracker read.
 */
package com.my.mcsocial;

import java.util.List;

/**
 * Приглашение в игру (игровой запрос) для друзей.
 */
public class MCSInvite {
    public String message;
    public String data;
    public String previewImageUrl;
    public boolean nonUsers;

    private List<String> mUserIdsToInvite;
    private List<String> mInvitedUserIds;
    private String mInviteId;
    /**
     * Stays 0 until setSocialId is called.
     */
    private int mSocialId;

    public List<String> userIdsToInvite() {
        return mUserIdsToInvite;
    }

    public void setUserIdsToInvite(List<String> ids) {
        // Keeps the given list itself, not a copy.
        mUserIdsToInvite = ids;
    }

    public List<String> invitedUserIds() {
        return mInvitedUserIds;
    }

    public String inviteId() {
        return mInviteId;
    }

    public int socialId() {
        return mSocialId;
    }

    void setInvitedUserIds(List<String> ids) {
        mInvitedUserIds = ids;
    }

    void setInviteId(String inviteId) {
        mInviteId = inviteId;
    }

    void setSocialId(int socialId) {
        mSocialId = socialId;
    }
}
