/*
 * Post for a wall: the caller fills the public fields, and package code records the resulting post
 * id and social network id through package-private setters for callbacks and MCSocialTracker to
 * read.
 */
package com.my.mcsocial;

import android.graphics.Bitmap;

/**
 * Сообщение для публикации на стене. Обязательные поля зависят от соцсети.
 */
public class MCSPost {
    public String message;
    public String name;
    public String caption;
    public String description;
    public String link;
    public String imageURL;
    public Bitmap image;

    private String mPostId;
    private int mSocialId;

    public String postId() {
        return mPostId;
    }

    public int socialId() {
        return mSocialId;
    }

    void setId(String postId) {
        mPostId = postId;
    }

    void setSocialId(int socialId) {
        mSocialId = socialId;
    }
}
