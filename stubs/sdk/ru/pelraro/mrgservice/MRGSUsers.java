// Stand-in for the MRGS SDK's MRGSUsers (service SDK): a registry of user ids by slot and the authorized user.
package ru.pelraro.mrgservice;

import java.util.Map;
import java.util.TreeMap;

public class MRGSUsers {
    private static final MRGSUsers sInstance = new MRGSUsers();

    private final Map<Integer, String> mUsers = new TreeMap<Integer, String>();
    private String mCurrentUserId;

    public static MRGSUsers instance() {
        return sInstance;
    }

    public synchronized void registerNewUser(String userId, int slot) {
        mUsers.put(slot, userId);
    }

    public synchronized void removeUser(int slot) {
        String userId = mUsers.remove(slot);
        if (userId != null && userId.equals(mCurrentUserId))
            mCurrentUserId = null;
    }

    public synchronized void authorizationUserWithId(String userId) {
        if (mUsers.containsValue(userId))
            mCurrentUserId = userId;
    }

    public synchronized String getCurrentUserId() {
        return mCurrentUserId;
    }

    public synchronized MRGSList getAllUsers() {
        MRGSList list = new MRGSList();
        for (Map.Entry<Integer, String> user : mUsers.entrySet()) {
            MRGSMap data = new MRGSMap();
            data.put("slot", user.getKey());
            data.put("userId", user.getValue());
            list.add(data);
        }
        return list;
    }
}
