/*
 * Connects an app to a social service through an OAuth login dialog and keeps the resulting tokens
 * in preferences. Client id, secret and redirect URL come either from setParams or from a config
 * tag read by ExternalSDK, and instance creates the singleton only once all three are non-empty.
 * login shows the dialog, and on success stores and saves the auth info, which isLoggedIn,
 * getAuthInfo and getCurrentUser then read. logout wipes both the in-memory and the saved copies.
 */
package com.my.mcsocial;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implementation of MCSMyCom integration
 */
public class MCSMyCom extends MCSocial {
    private static String CLIENT_ID;
    private static String CLIENT_SECRET;
    private static String REDIRECT_URL;

    /**
     * Created lazily and then kept; stays null while the parameters are incomplete.
     */
    private static MCSMyCom mInstance;
    private MCSMyComAuthInfo mAuthInfo;
    private final MCSUiThreadHelper mUiThread;

    public static synchronized MCSMyCom instance() {
        if (mInstance == null) {
            // Yields null rather than an instance when setParams or the config left any parameter
            // empty, so callers must check the result.
            if (isEnabled()) {
                mInstance = new MCSMyCom();
            }
        }
        return mInstance;
    }

    private MCSMyCom() {
        // Restores any previously saved login, so isLoggedIn can be true right after start-up
        // without showing the dialog.
        mAuthInfo = MCSMyComAuthInfo.load(getAppContext());
        mUiThread = new MCSUiThreadHelper(getAppContext(), this);
    }

    /**
     * Set MCSMyCom application id, application secret and redirect URL.
     * Method calls with empty but not null parameters disable MCSSMyCom SDK.
     *
     * @param clientId     MCSMyCom application id
     * @param clientSecret MCSMyCom application secret key
     * @param redirectUrl  MCSMyCom redirect URL
     */
    public static void setParams(String clientId, String clientSecret, String redirectUrl) {
        // The secret is masked in the log; only the id and the redirect URL are printed.
        MCSLog.v("MCSMyCom.setParams('%s', '%s', '%s')", clientId, "***", redirectUrl);
        CLIENT_ID = clientId;
        CLIENT_SECRET   = clientSecret;
        REDIRECT_URL = redirectUrl;
    }

    @Override
    public MCSAuthInfo getAuthInfo() {
        // Returns null rather than partial data unless all stored fields are set and the expiry is
        // positive.
        return mAuthInfo.isValid()
                ? new MCSAuthInfo(socialId(), mAuthInfo.accessToken(), mAuthInfo.refreshToken(), mAuthInfo.expirationDate())
                : null;
    }

    @Override
    public int socialId() {
        return MY_COM;
    }

    @Override
    public void login(final LoginCallback callback) {
        // Needs a current activity to attach the dialog to; the parameters are read at call time,
        // so later setParams values apply to the next login.
        new MCSMyComDialog(MCSLifecycle.currentActivity(), CLIENT_ID, CLIENT_SECRET, REDIRECT_URL).setListener(new MCSMyComDialog.LoginListener() {
            @Override
            public void onSuccess(MCSMyComAuthInfo authInfo) {
                mAuthInfo = authInfo;
                // Saved before the callback runs, so the callback already sees isLoggedIn as true
                // and the login survives a restart.
                mAuthInfo.save(MCSocial.getAppContext());
                callback.onSuccess(MCSMyCom.this);
                MCSocialTracker.instance().trackLogin(MCSMyCom.this);
            }

            @Override
            public void onError(MCSocialException ex) {
                callback.onError(MCSMyCom.this, ex);
            }
        }).show();
    }

    @Override
    public void logout() {
        // Clears both copies, so the next load from preferences also yields an invalid, logged-out
        // state.
        mAuthInfo.clear();
        MCSMyComAuthInfo.clearSaved(getAppContext());
    }

    @Override
    public boolean isLoggedIn() {
        return mAuthInfo.isValid();
    }


    @Override
    public void getCurrentUser(final UserCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
        }  else {
            // Built purely from the stored auth info, without a network request; only the id and
            // the name are filled.
            MCSUser user = new MCSUser(socialId());
            user.setId(mAuthInfo.userId());
            user.setName(mAuthInfo.userName(), "", "", "", "");
            mUiThread.invokeUserSuccess(callback, user);
            MCSocialTracker.instance().sendUserInfo(this, user);
        }
    }

    @Override
    public void getFriendsIds(UserIdsCallback callback) {

    }

    @Override
    public void getUser(String id, UserCallback callback) {

    }

    @Override
    public void getUsers(List<String> ids, UserListCallback callback) {

    }

    @Override
    public void postOnWall(MCSPost post, PostOnWallCallback callback) {

    }

    @Override
    public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {

    }

    @Override
    public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {

    }

    @Override
    public void joinGroup(String groupId, MCSOperationCallback callback) {

    }

    @Override
    public void leaveGroup(String groupId, MCSOperationCallback callback) {

    }

    @Override
    public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {

    }

    @Override
    public void sendInvite(MCSInvite invite, InviteCallback callback) {

    }

    @Override
    public void sendGameRequest(MCSInvite invite, InviteCallback callback) {
        MCSLog.w("MCSMyCom.sendGameRequest does nothing!");
    }

    @Override
    public void sendGift(MCSGift gift, GiftCallback callback) {
        MCSLog.w("MCSMyCom.sendGift does nothing!");
    }

    @Override
    public void checkGifts(GiftCheckCallback callback) {
        MCSLog.w("MCSMyCom.checkGift does nothing!");
    }

    static boolean isEnabled() {
        // All three values must be non-null and non-empty; an empty string from setParams or the
        // config therefore disables the integration.
        return CLIENT_ID != null && CLIENT_ID.length() > 0 &&
                CLIENT_SECRET != null && CLIENT_SECRET.length() > 0 &&
                REDIRECT_URL != null && REDIRECT_URL.length() > 0;
    }

    static class ExternalSDK implements MCSConfig.ExternalSDK {

        @Override
        public void readSettings(XmlPullParser xpp) throws XmlPullParserException, IOException {
            String tagName = getSdkName();
            // Expects the parser on the start tag named by getSdkName. Recognised attributes
            // overwrite the static values and unknown ones are ignored. The element must have no
            // child elements, since the next tag has to be its end tag.
            xpp.require(XmlPullParser.START_TAG, null, tagName);
            int count = xpp.getAttributeCount();
            for (int i = 0; i < count; ++i) {
                String name = xpp.getAttributeName(i);
                String val = xpp.getAttributeValue(i);
                if (name.equals("ClientId")) {
                    CLIENT_ID = val;
                } else if (name.equals("ClientSecret")) {
                    CLIENT_SECRET = val;
                } else if (name.equals("RedirectURL")) {
                    REDIRECT_URL = val;
                }
            }
            xpp.nextTag();
            xpp.require(XmlPullParser.END_TAG, null, tagName);
        }

        @Override
        public String getSdkName() {
            return "MyCom";
        }
    }
}
