/*
 * Data holder for a gift request to friends: setters fill the message, title, object id and
 * recipients, and getRequestId reads the public requestId once something has set it.
 */
package com.my.mcsocial;

import java.util.List;

/**
 * Подарок (игровой запрос с объектом) для друзей.
 */
public class MCSGift {
    public String message;
    public String title;
    public String objectId;
    public List<String> userList;
    public String requestId;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void toUsers(List<String> userIds) {
        // Keeps the caller's list itself, not a copy, so later changes to it show here.
        userList = userIds;
    }

    public String getRequestId() {
        return requestId;
    }
}
