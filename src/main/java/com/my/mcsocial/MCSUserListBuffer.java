/*
 * Counts down the expected parts and, under the object's lock, sends exactly one outcome through
 * MCSUiThreadHelper: the combined list after the last part, or the first error; anything arriving
 * after that is dropped.
 */
package com.my.mcsocial;

import java.util.ArrayList;
import java.util.List;

/**
 * Собирает пользователей, запрошенных частями: один успех, когда пришли все части,
 * или одна ошибка при первой неудаче.
 */
class MCSUserListBuffer {
    private final List<MCSUser> mUsers = new ArrayList<MCSUser>();
    private final MCSocial.UserListCallback mCallback;
    private final MCSUiThreadHelper mUiThread;
    private int mPartsLeft;
    private boolean mDone;

    MCSUserListBuffer(int parts, MCSocial.UserListCallback callback, MCSUiThreadHelper uiThread) {
        mPartsLeft = parts;
        mCallback = callback;
        mUiThread = uiThread;
        // With zero parts no part would ever arrive, so an empty one is added at once: the count
        // goes to -1, passes the <= 0 test, and success with an empty list is posted.
        if (parts == 0) {
            addUsers(new ArrayList<MCSUser>(0));
        }
    }

    synchronized void addUsers(List<MCSUser> users) {
        if (!mDone) {
            mUsers.addAll(users);
            if (--mPartsLeft <= 0) {
                mDone = true;
                // Passes mUsers itself, not a copy; mDone stops any later part from changing it.
                mUiThread.invokeUserListSuccess(mCallback, mUsers);
            }
        }
    }

    synchronized void onError(MCSocialException ex) {
        if (!mDone) {
            mDone = true;
            mUiThread.invokeUserListError(mCallback, ex);
        }
    }
}
