/*
 * Wraps a Twitter account behind the MCSocial interface. The consumer key, secret and callback URL
 * sit in static fields, set by setParams or by ExternalSDK.readSettings; they must be set before
 * instance() is first called, because the singleton is only created while isEnabled() is true. The
 * login state is the MCSTwitterAuthInfo loaded from preferences in the constructor and replaced
 * after a dialog login. Each API call first checks that login state and then builds a fresh sync
 * or async client from the static keys and the current token. Results and errors are delivered
 * through MCSUiThreadHelper.
 */
package com.my.mcsocial;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterMethod;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

public class MCSTwitter extends MCSocial {

    /**
     * Application context, used for preferences and for the cache directory that holds tweet
     * images.
     */
    private final Context mContext;
    /**
     * Replaced on dialog login and cleared in place on logout, so every client built afterwards
     * uses the current token.
     */
    private MCSTwitterAuthInfo mAuthInfo;
    private final MCSUiThreadHelper mUiThread;
    /**
     * Stays null while isEnabled() is false, so instance() returns null until the consumer key and
     * secret are both non-empty.
     */
    private static MCSTwitter mInstance = null;

    private static String CONSUMER_KEY;
    private static String CONSUMER_SECRET;
    private static String CALLBACK_URL;

    /**
     * The most ids sent in one lookupUsers call; getUsers splits larger lists into chunks of this
     * size.
     */
    private static final int USERS_MAX_COUNT = 100;

    /**
     * Synchronized so concurrent first calls create only one instance; once created, the instance
     * is kept even if the keys change later.
     */
    public synchronized static MCSTwitter instance() {
        if (mInstance == null && isEnabled()) {
            mInstance = new MCSTwitter();
        }
        return mInstance;
    }

    private MCSTwitter() {
        mContext = getAppContext();
        mAuthInfo = MCSTwitterAuthInfo.load(mContext);
        mUiThread = new MCSUiThreadHelper(mContext, this);
    }

    public static void setParams(String consumerKey, String consumerSecret, String callbackUrl) {
        // The secret is masked in the log and only the key and the callback URL are printed.
        MCSLog.v("MCSTwitter.setParams('%s', '***', '%s')", consumerKey, callbackUrl);
        CONSUMER_KEY = consumerKey;
        CONSUMER_SECRET = consumerSecret;
        CALLBACK_URL = callbackUrl;
    }

    @Override
    public MCSAuthInfo getAuthInfo() {
        // Returns null when not logged in; the user id and screen name are not copied into the
        // returned MCSAuthInfo.
        return mAuthInfo.isValid() ? new MCSAuthInfo(socialId(), mAuthInfo.accessToken(), mAuthInfo.tokenSecret(), 0) : null;
    }

    @Override
    public int socialId() {
        return TWITTER;
    }

    @Override
    public void login(final LoginCallback callback) {
        // An already valid session reports success at once, without showing the dialog or tracking
        // a login.
        if (isLoggedIn()) {
            callback.onSuccess(this);
        } else {
            MCSTwitterDialog loginDialog = new MCSTwitterDialog(MCSLifecycle.currentActivity(), CONSUMER_KEY, CONSUMER_SECRET, CALLBACK_URL);
            loginDialog.setListener(new MCSTwitterDialog.LoginListener() {
                @Override
                public void onSuccess(MCSTwitterAuthInfo authInfo) {
                    // The new token is persisted before it is swapped in, so a restart reloads the
                    // same session in the constructor.
                    authInfo.save(mContext);
                    mAuthInfo = authInfo;
                    callback.onSuccess(MCSTwitter.this);
                    MCSocialTracker.instance().trackLogin(MCSTwitter.this);
                }

                @Override
                public void onError(MCSocialException ex) {
                    callback.onError(MCSTwitter.this, ex);
                }
            }).show();
        }
    }

    @Override
    public void logout() {
        // Clears both the in-memory copy and the stored preferences; clearing only one would let
        // isLoggedIn or the next load see a stale session.
        mAuthInfo.clear();
        MCSTwitterAuthInfo.clearSaved(mContext);
    }

    @Override
    public boolean isLoggedIn() {
        return mAuthInfo.isValid();
    }

    @Override
    public void getCurrentUser(UserCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
        } else {
            getUser(mAuthInfo.userId(), callback);
        }
    }

    @Override
    public void getFriendsIds(final UserIdsCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeUserIdsError(callback, new MCSNotLoggedInException());
        } else {
            // Both paging loops make blocking network calls, so they run off the UI thread.
            MCSThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<String> ids = new ArrayList<String>();
                        Bundle bundle = new Bundle();
                        // Followers are collected first, so the list size here is the follower
                        // count.
                        getFollowersOrFollowingsIdsSync(true, ids);
                        bundle.putInt("followers", ids.size());
                        int followersCount = ids.size();
                        // Followings are appended to the same list, and ids already present are
                        // skipped. With 10 followers and 8 followings, 3 of which also follow
                        // back, the list ends at 15 ids, the bundle holds followers=10 and
                        // followings=5, and 15 is sent to the tracker.
                        getFollowersOrFollowingsIdsSync(false, ids);
                        bundle.putInt("followings", ids.size() - followersCount);
                        mUiThread.invokeUserIdsSuccess(callback, ids);
                        MCSocialTracker.instance().sendFriends(MCSTwitter.this, ids.size(), bundle);
                    } catch (final TwitterException ex) {
                        mUiThread.invokeUserIdsError(callback, MCSocialException.fromTwitter(ex));
                    }
                }
            });
        }
    }

    @Override
    public void  getUser(final String id, final UserCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
        } else {
            AsyncTwitter asyncTwitter = getAsyncTwitter();
            // A new client and listener are created for each call, so the listener only sees this
            // request.
            asyncTwitter.addListener(new TwitterAdapter() {
                @Override
                public void gotUserDetail(User user) {
                    MCSUser mcsUser = MCSTwitterUser.fromTwitterUser(user);
                    mUiThread.invokeUserSuccess(callback, mcsUser);
                    // The tracker is only told about the user when the fetched user is the
                    // logged-in account.
                    if (id.equals(mAuthInfo.userId())) {
                        MCSocialTracker.instance().sendUserInfo(MCSTwitter.this, mcsUser);
                    }
                }

                @Override
                public void onException(TwitterException te, TwitterMethod method) {
                    // Only failures of the showUser request are turned into callback errors.
                    if (method.equals(TwitterMethod.SHOW_USER)) {
                        MCSocialException e;
                        // Twitter error code 34 is reported as MCSNotFoundException for this id;
                        // every other error is wrapped by fromTwitter.
                        if (te.getErrorCode() == 34) {
                            e = new MCSNotFoundException("user", id);
                        } else {
                            e = MCSocialException.fromTwitter(te);
                        }
                        mUiThread.invokeUserError(callback, e);
                    }
                }
            });
            // The id must parse as a long; a non-numeric id throws NumberFormatException here on
            // the calling thread.
            asyncTwitter.showUser(Long.parseLong(id));
        }
    }

    @Override
    public void getUsers(final List<String> ids, final UserListCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeUserListError(callback, new MCSNotLoggedInException());
        } else {
            MCSThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    List<long[]> parts = new ArrayList<long[]>();
                    int i;
                    // Splits the ids into chunks of at most USERS_MAX_COUNT. For example, 250 ids
                    // become parts of 100, 100 and 50.
                    for (i = 0; i < ids.size(); i += USERS_MAX_COUNT) {
                        List<String> subList = ids.subList(i, Math.min(i + USERS_MAX_COUNT, ids.size()));
                        parts.add(toLongArray(subList));
                    }
                    Twitter twitter = getSyncTwitter();
                    // Users are appended in the order the lookups return them, so the result can
                    // be shorter than ids when some ids match no user.
                    List<MCSUser> users = new ArrayList<MCSUser>(ids.size());
                    boolean wasError = false;
                    for (i = 0; i < parts.size(); i++) {
                        try {
                            ResponseList<User> twitterUsers = twitter.lookupUsers(parts.get(i));
                            for (User tu : twitterUsers) {
                                MCSTwitterUser user = MCSTwitterUser.fromTwitterUser(tu);
                                users.add(user);
                            }
                        } catch (TwitterException te) {
                            // The first failing chunk reports the error and stops the loop; users
                            // already fetched are discarded and success is never called.
                            wasError = true;
                            mUiThread.invokeUserListError(callback, MCSocialException.fromTwitter(te));
                            break;
                        }
                    }
                    if (!wasError) {
                        mUiThread.invokeUserListSuccess(callback, users);
                    }
                }
            });
        }
    }

    @Override
    public void postOnWall(final MCSPost post, final PostOnWallCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokePostError(callback, new MCSNotLoggedInException());
        } else {
            final AsyncTwitter asyncTwitter = getAsyncTwitter();
            asyncTwitter.addListener(new TwitterAdapter() {
                @Override
                public void updatedStatus(Status status) {
                    // On success the post object passed in is updated in place with the tweet id
                    // and the social id before it is handed to the callback and to the tracker.
                    String id = String.valueOf(status.getId());
                    post.setId(id);
                    post.setSocialId(socialId());
                    mUiThread.invokePostSuccess(callback, post);
                    MCSocialTracker.instance().trackPost(MCSTwitter.this, post);
                }

                @Override
                public void onException(TwitterException te, TwitterMethod method) {
                    // Only failures of updateStatus reach the callback.
                    if (method.equals(TwitterMethod.UPDATE_STATUS)) {
                        mUiThread.invokePostError(callback, MCSocialException.fromTwitter(te));
                    }
                }
            });
            final StatusUpdate statusUpdate = new StatusUpdate(post.message);
            if (post.image != null) {
                // Writing the bitmap to a file is done off the calling thread; the update is then
                // started from that background thread once the file exists.
                MCSThreadUtil.invokeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        File file = bitmapToFile(post.image);
                        // If saving the image fails, the tweet is still sent, as text only.
                        if (file != null) {
                            statusUpdate.setMedia(file);
                        }
                        asyncTwitter.updateStatus(statusUpdate);
                    }
                });
            } else {
                asyncTwitter.updateStatus(statusUpdate);
            }
        }
    }

    @Override
    public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
        MCSLog.w("MCSTwitter.postOnWallDialog does nothing!");
    }

    @Override
    public void postOnUserWall(MCSPost post, String id, PostOnWallCallback callback) {
        MCSLog.w("MCSTwitter.postOnUserWall does nothing!");
    }

    @Override
    public void joinGroup(String groupId, MCSOperationCallback callback) {
        // no groups for twitter
    }

    @Override
    public void leaveGroup(String groupId, MCSOperationCallback callback) {
        // no groups for twitter
    }

    @Override
    public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {
        // no groups for twitter
    }

    @Override
    public void sendInvite(final MCSInvite invite, final InviteCallback callback) {
        // Input is validated before the login check: an empty message is reported first, then an
        // empty recipient list, then the missing login.
        if (invite.message == null || invite.message.length() == 0) {
            mUiThread.invokeInviteError(callback, new MCSIncompleteDataException(MCSInvite.class.getSimpleName(), "message"));
        } else if (invite.userIdsToInvite() == null || invite.userIdsToInvite().size() == 0) {
            mUiThread.invokeInviteError(callback, new MCSIncompleteDataException(MCSInvite.class.getSimpleName(), "userIdsToInvite"));
        } else if (!isLoggedIn()) {
            mUiThread.invokeInviteError(callback, new MCSNotLoggedInException());
        } else {
            MCSThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    List<String> ids = invite.userIdsToInvite();
                    List<String> invited = new ArrayList<String>();
                    Twitter twitter = getSyncTwitter();
                    // Messages are sent one at a time, and a failure for one id is only logged, so
                    // the others are still tried. With 3 ids where 1 fails, the callback gets
                    // success with the 2 ids that were invited.
                    for (String id : ids) {
                        try {
                            twitter.sendDirectMessage(Long.parseLong(id), invite.message);
                            invited.add(id);
                        } catch (TwitterException ex) {
                            MCSLog.error("Fail to send direct message with invite", ex);
                        }
                    }
                    // Only when every send fails does the callback get an error, with code -1.
                    if (invited.size() > 0) {
                        invite.setInvitedUserIds(invited);
                        invite.setSocialId(socialId());
                        mUiThread.invokeInviteSuccess(callback, invite);
                        MCSocialTracker.instance().trackInvite(MCSTwitter.this, invite);
                    } else {
                        mUiThread.invokeInviteError(callback, new MCSocialException(-1, "Не удалось отправить ни одного приглашения"));
                    }
                }
            });
        }
    }

    @Override
    public void sendGameRequest(MCSInvite invite, InviteCallback callback) {
        MCSLog.w("MCSTwitter.sendGameRequest does nothing!");
    }

    @Override
    public void sendGift(MCSGift gift, GiftCallback callback) {
        MCSLog.w("MCSTwitter.sendGift does nothing!");
    }

    @Override
    public void checkGifts(GiftCheckCallback callback) {
        MCSLog.w("MCSTwitter.checkGifts does nothing!");
    }

    /**
     * Like getFriendsIds, but it collects only the accounts that follow the user and sends nothing
     * to the tracker.
     */
    public void getFollowersIds(final UserIdsCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeUserIdsError(callback, new MCSNotLoggedInException());
        } else {
            MCSThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    List<String> ids = new ArrayList<String>();
                    try {
                        getFollowersOrFollowingsIdsSync(true, ids);
                        mUiThread.invokeUserIdsSuccess(callback, ids);
                    } catch (TwitterException ex) {
                        mUiThread.invokeUserIdsError(callback, MCSocialException.fromTwitter(ex));
                    }
                }
            });
        }
    }

    /**
     * Collects only the accounts the user follows, without the followers pass or tracking.
     */
    public void getFollowingsIds(final UserIdsCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeUserIdsError(callback, new MCSNotLoggedInException());
        } else {
            MCSThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    List<String> ids = new ArrayList<String>();
                    try {
                        getFollowersOrFollowingsIdsSync(false, ids);
                        mUiThread.invokeUserIdsSuccess(callback, ids);
                    } catch (TwitterException ex) {
                        mUiThread.invokeUserIdsError(callback, MCSocialException.fromTwitter(ex));
                    }
                }
            });
        }
    }

    /**
     * Builds a new client from the static consumer keys and the current token on each call; a
     * client already built keeps the token it was built with.
     */
    private AsyncTwitter getAsyncTwitter() {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setDebugEnabled(true)
                .setOAuthConsumerKey(CONSUMER_KEY)
                .setOAuthConsumerSecret(CONSUMER_SECRET)
                .setOAuthAccessToken(mAuthInfo.accessToken())
                .setOAuthAccessTokenSecret(mAuthInfo.tokenSecret());
        AsyncTwitterFactory factory = new AsyncTwitterFactory(cb.build());
        return factory.getInstance();
    }

    private Twitter getSyncTwitter() {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setDebugEnabled(true)
                .setOAuthConsumerKey(CONSUMER_KEY)
                .setOAuthConsumerSecret(CONSUMER_SECRET)
                .setOAuthAccessToken(mAuthInfo.accessToken())
                .setOAuthAccessTokenSecret(mAuthInfo.tokenSecret());
        TwitterFactory factory = new TwitterFactory(cb.build());
        return factory.getInstance();
    }

    /**
     * Pages through the ids starting at cursor -1 and stops once the next cursor is 0 or less. Ids
     * are added as decimal strings to the caller's list, and ids already in that list are skipped.
     * A TwitterException on any page propagates to the caller, and ids from pages already read
     * stay in the list.
     */
    private void getFollowersOrFollowingsIdsSync(boolean followers, List<String> users) throws TwitterException {
        Twitter twitter = getSyncTwitter();
        long cursor = -1;
        IDs ids;
        String id;
        do {
            if (followers) {
                ids = twitter.getFollowersIDs(cursor);
            } else {
                ids = twitter.getFriendsIDs(cursor);
            }
            for (long idValue : ids.getIDs()) {
                id = String.valueOf(idValue);
                if (!users.contains(id)) {
                    users.add(id);
                }
            }
            cursor = ids.getNextCursor();
        } while (cursor > 0);
    }

    private File bitmapToFile(Bitmap image) {
        // Always uses the same file name, so each call overwrites the previous image.
        File file = new File(mContext.getCacheDir(), "twitter_image_tmp");
        try {
            file.createNewFile();
            if (file.exists() && file.canWrite()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality argument of 0.
                image.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bitmapdata);
                } finally {
                    fos.close();
                }
                // Returns null when the file cannot be created or written, or when an IOException
                // occurs.
                return file;
            }
        } catch (IOException ex) {
            MCSLog.error("Fail to save tweet image to temporary file", ex);
        }
        return null;
    }

    /**
     * The callback URL is not checked; only the key and the secret decide whether Twitter is
     * available.
     */
    static boolean isEnabled() {
        return CONSUMER_KEY != null && CONSUMER_KEY.length() > 0 && CONSUMER_SECRET != null && CONSUMER_SECRET.length() > 0;
    }

    /**
     * Each entry must be a decimal long, or Long.parseLong throws NumberFormatException.
     */
    private static long[] toLongArray(List<String> list) {
        long[] result = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = Long.parseLong(list.get(i));
        }
        return result;
    }

    /**
     * Reads the Twitter keys from the SDK configuration XML into the static fields shared with
     * setParams; whichever of the two runs last wins.
     */
    static class ExternalSDK implements MCSConfig.ExternalSDK {

        @Override
        public String getSdkName() {
            return "Twitter";
        }

        @Override
        public void readSettings(XmlPullParser xpp) throws XmlPullParserException, IOException {
            String tagName = getSdkName();
            xpp.require(XmlPullParser.START_TAG, null, tagName);
            int attrCount = xpp.getAttributeCount();
            for (int i = 0; i < attrCount; i++) {
                String name = xpp.getAttributeName(i), val = xpp.getAttributeValue(i);
                if (name.equals("ConsumerKey")) {
                    CONSUMER_KEY = val;
                } else if (name.equals("ConsumerSecret")) {
                    CONSUMER_SECRET = val;
                } else if (name.equals("CallbackURL")) {
                    CALLBACK_URL = val;
                }
            }
            xpp.nextTag();
            xpp.require(XmlPullParser.END_TAG, null, tagName);
        }
    }
}
