/*
 * Bridges native code and the Facebook adapter for gift requests. sendGiftRequest and
 * checkRequests start asynchronous calls on the shared Facebook instance. Each outcome is handed
 * back through a native success or error method, one pair per operation. Every native call is
 * posted through MCSocialCpp.threadHelper, so it runs on whichever thread that helper chooses.
 */
package com.my.mcsocial;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MCSocialFacebookHelper {

    static final String TAG = "MCSocialFacebookHelper";

    /**
     * Arguments are remapped: picturePath becomes the object id, accept the title and reject the
     * message. to is a comma-separated id list, so "1,2" becomes ["1","2"] and an empty string
     * becomes a single empty id.
     */
    public static void sendGiftRequest(final String picturePath, final String actionType,
                                       final String to, final String accept, final String reject) {
        Log.i(TAG,"Call facebookSendGift with params: " + picturePath + ", " + actionType
                        + ", " + to + ", " + accept + ", " + reject);
        MCSGift gift = new MCSGift();
        gift.setObjectId(picturePath);
        gift.setMessage(reject);
        gift.setTitle(accept);
        gift.toUsers(Arrays.asList(to.split(",")));
        // The callbacks can arrive on the SDK's thread, which is why each one reposts its work
        // through threadHelper.
        MCSFacebook.instance().sendGift(gift, new MCSocial.GiftCallback() {
            @Override
            public void onSuccess(final MCSGift mcsGift) {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG,"Gift request success! " + mcsGift.requestId);
                        onGiftRequestSuccess(mcsGift.getRequestId());
                    }
                });
            }

            @Override
            public void onError(final MCSocialException e) {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG,"Gift request failed! " + e.toString());
                        onGiftRequestError(e.toString());
                    }
                });
            }
        });
    }

    /**
     * Asks Facebook for pending requests and reports their ids to native code as one comma-joined
     * string.
     */
    public static void checkRequests() {
        MCSFacebook.instance().checkGifts(new MCSocial.GiftCheckCallback() {
            @Override
            public void onSuccess(String s) {
                JSONTokener json = new JSONTokener(s);
                try {
                    JSONObject graphObject = (JSONObject) json.nextValue();
                    if (graphObject != null) {
                        final JSONArray data = graphObject.getJSONArray("data");
                        if (data != null) {
                            String requestIds = "";
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject requestObject = data.getJSONObject(i);
                                // A comma goes only before the second and later ids, so data
                                // [{"id":"a"},{"id":"b"}] yields "a,b" and an empty array yields
                                // "".
                                requestIds += requestIds.length() > 0 ? "," + requestObject.getString("id") : requestObject.getString("id");
                            }
                            // A final copy is needed so the anonymous Runnable can capture the
                            // accumulated string.
                            final String finalRequestIds = requestIds;
                            MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                                @Override
                                public void run() {
                                    onCheckRequestsSuccess(finalRequestIds);
                                }
                            });
                        }
                    }
                } catch (final JSONException e) {
                    MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                        @Override
                        public void run() {
                            onCheckRequestsError(e.toString());
                        }
                    });
                }
            }

            @Override
            public void onError(final MCSocialException e) {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onCheckRequestsError(e.toString());
                    }
                });
            }
        });
    }

    /**
     * Reports the requestId it was given on success, not the string the callback receives.
     */
    private static void deleteRequestWithId(final String requestId) {
        MCSFacebook.instance().deleteRequestByRequestId(requestId, new MCSocial.DeleteRequestCallback() {
            @Override
            public void onSuccess(String s) {

                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onDeleteRequestSuccess(requestId);
                    }
                });
            }

            @Override
            public void onError(final MCSocialException e) {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onDeleteRequestError(e.toString());
                    }
                });
            }
        });
    }

    /**
     * These are implemented in the native library, which must be loaded before any callback fires
     * or the call throws UnsatisfiedLinkError.
     */
    public static native void onGiftRequestSuccess(String requestId);

    public static native void onGiftRequestError(String error);

    public static native void onCheckRequestsSuccess(String requestIds);

    public static native void onCheckRequestsError(String error);

    public static native void onDeleteRequestSuccess(String requestId);

    public static native void onDeleteRequestError(String error);
}
