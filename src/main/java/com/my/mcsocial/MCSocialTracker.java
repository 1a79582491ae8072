/*
 * Singleton that turns social events into info log lines of the form 'MCSocialTracker: <event> in
 * social <id>: <details>'; MCSLog.i writes only in debug mode, so outside it nothing is recorded.
 */
package com.my.mcsocial;

import android.os.Bundle;

/**
 * Учёт социальных событий: каждое событие записывается в лог.
 */
class MCSocialTracker {
    private static final MCSocialTracker mInstance = new MCSocialTracker();

    static MCSocialTracker instance() {
        return mInstance;
    }

    void trackLogin(MCSocial network) {
        track(network, "login", "");
    }

    void sendUserInfo(MCSocial network, MCSUser user) {
        track(network, "user info", user.userId());
    }

    void sendFriends(MCSocial network, int count, Bundle extra) {
        // extra is appended, after a space, through Bundle.toString only when it is not null.
        track(network, "friends", count + (extra != null ? " " + extra : ""));
    }

    void trackPost(MCSocial network, MCSPost post) {
        track(network, "post", post.postId());
    }

    void trackInvite(MCSocial network, MCSInvite invite) {
        // Example: invite id 'r1' with invited ids [a, b] gives details 'r1 [a, b]'; null values
        // print as 'null'.
        track(network, "invite", invite.inviteId() + " " + invite.invitedUserIds());
    }

    private void track(MCSocial network, String event, String details) {
        MCSLog.i(String.format("MCSocialTracker: %s in social %d: %s", event, network.socialId(), details));
    }
}
