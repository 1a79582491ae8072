/*
 * Defines the contract every social network adapter implements: numeric network ids, abstract
 * login, user, wall, invite, group and gift operations, and the callback interfaces that results
 * come back through. init must run before use. It stores the application context, registers the
 * external SDK descriptors with the shared MCSConfig instance and then loads configuration from
 * file. isInitialized and getAppContext both read that stored context, so they reflect whether
 * init has run.
 */
package com.my.mcsocial;

import android.content.Context;

import java.util.List;

public abstract class MCSocial {
    /**
     * Network ids, returned by socialId() and passed to helpers such as the image loader to say
     * which network a call concerns.
     */
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int ODNOKLASSNIKI = 3;
    public static final int MAILRU = 4;
    public static final int VKONTAKTE = 5;
    public static final int GOOGLE_PLUS = 6;
    public static final int GOOGLE_GAMES = 7;
    public static final int MY_COM = 8;

    /**
     * Null until init runs. Holding the application context rather than the caller's context lets
     * it live for the whole process.
     */
    private static Context mAppContext;

    public static void init(Context appContext) {
        // This guard makes repeated init calls do nothing, even when a different context is
        // passed.
        if (mAppContext == null) {
            mAppContext = appContext.getApplicationContext();
            
            MCSConfig.instance().registerExternalSDK(new MCSFacebook.ExternalSDK());
            MCSConfig.instance().registerExternalSDK(new MCSTwitter.ExternalSDK());
            MCSConfig.instance().registerExternalSDK(new MCSOdnoklassniki.ExternalSDK());
            MCSConfig.instance().registerExternalSDK(new MCSMailRu.ExternalSDK());
            MCSConfig.instance().registerExternalSDK(new MCSVKontakte.ExternalSDK());
            MCSConfig.instance().registerExternalSDK(new MCSMyCom.ExternalSDK());
            // Configuration is loaded only after every SDK descriptor in this call is registered.
            MCSConfig.instance().loadFromFile(appContext);
            MCSLog.i(String.format("MCSocial initialized successfully. VERSION: %s; BUILD: %s", MCSVersion.LIB_VERSION, MCSVersion.LIB_BUILD));
        }
    }

    /**
     * Returns true once init has stored a context.
     */
    public static boolean isInitialized() {
        return mAppContext != null;
    }

    public abstract boolean isLoggedIn();

    public abstract void login(LoginCallback callback);

    public abstract void logout();

    public abstract void getCurrentUser(UserCallback callback);

    public abstract void getUser(String id, UserCallback callback);

    public abstract void getUsers(List<String> userIds, UserListCallback callback);

    public abstract void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback);

    public abstract void postOnWall(MCSPost post, PostOnWallCallback callback);

    public abstract void postOnWallDialog(MCSPost post, PostOnWallCallback callback);

    public abstract void sendInvite(MCSInvite invite, InviteCallback callback);

    public abstract void sendGameRequest(MCSInvite invite, InviteCallback callback);

    public abstract void getFriendsIds(UserIdsCallback callback);

    public abstract MCSAuthInfo getAuthInfo();

	public abstract void joinGroup(String groupId, MCSOperationCallback callback);

	public abstract void leaveGroup(String groupId, MCSOperationCallback callback);

	public abstract void isGroupMember(String groupId, MCSGroupMemberCallback callback);

	/**
	 * Returns one of the network id constants declared above.
	 */
	public abstract int socialId();

    public abstract void checkGifts(GiftCheckCallback callback);

    public abstract void sendGift(MCSGift gift, GiftCallback callback);
    
    /**
     * Success callbacks receive the network instance, so one callback object can serve several
     * networks. Their error half comes from ErrorCallback.
     */
    public interface UserCallback extends ErrorCallback {
        public void onSuccess(MCSocial network, MCSUser user);
    }

    public interface LoginCallback extends ErrorCallback {
        public void onSuccess(MCSocial network);
    }
    
    public interface UserListCallback extends ErrorCallback {
        public void onSuccess(MCSocial network, List<MCSUser> users);
    }

    public interface PostOnWallCallback extends ErrorCallback {
        public void onSuccess(MCSocial network, MCSPost post);
    }

    public interface InviteCallback extends ErrorCallback {
        public void onSuccess(MCSocial network, MCSInvite invite);
    }

    public interface UserIdsCallback extends ErrorCallback {
        public void onSuccess(MCSocial network, List<String> userIds);
    }

    /**
     * A shared error method that the network-aware callbacks above extend.
     */
    public interface ErrorCallback {
        public void onError(MCSocial network,	MCSocialException error);
    }

    /**
     * Unlike the callbacks above, these interfaces declare their own onError and do not pass the
     * network.
     */
    public interface MCSOperationCallback {
        public void onSuccess();

        public void onError(MCSocialException error);
    }

	public interface MCSGroupMemberCallback {
        public void onSuccess(boolean isMember);

        public void onError(MCSocialException error);
    }

    public interface GiftCheckCallback {
        public void onSuccess(String data);

        public void onError(MCSocialException error);
    }

    public interface GiftCallback {
        public void onSuccess(MCSGift gift);

        public void onError(MCSocialException error);
    }

    public interface DeleteRequestCallback {
        public void onSuccess(String requestId);

        public void onError(MCSocialException error);
    }

	/**
	 * Returns null until init has run.
	 */
	protected static Context getAppContext(){
		return mAppContext;
	}
}
