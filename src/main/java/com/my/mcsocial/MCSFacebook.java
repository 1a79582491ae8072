/*
 * Adapts the Facebook Android SDK to the MCSocial interface through a lazily created singleton.
 * The singleton is configured by a static app id and extra permissions, set either by setParams or
 * by the XML settings reader. It covers login, profile and friend lookups, wall posts, invites,
 * game requests, gifts and Open Graph sharing. Graph data calls are built as GraphRequest objects
 * and started on the main thread, while dialogs report through one shared CallbackManager that a
 * one-shot activity-result listener feeds. Login outcomes reach this object's own FacebookCallback
 * methods, which either answer the stored login callback or run or fail requests queued while
 * waiting for publish permission. Friends loaded by getFriendsIds are cached in a map that
 * getUsers reads and logout clears.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Registered with LoginManager as its login callback, so results of both a plain login and a
 * publish-permission re-login arrive at onSuccess, onCancel and onError below.
 */
public class MCSFacebook extends MCSocial implements FacebookCallback<LoginResult> {
	/**
	 * Read by the constructor, so it must be set before the first instance() call; null or empty
	 * makes isEnabled false.
	 */
	private static String APP_ID;
	/**
	 * Extra read permissions placed ahead of the two basic ones in getLoginPermissions; stays null
	 * if never configured.
	 */
	private static String[] APP_ADDITIONAL_PERMISSIONS;

	/**
	 * Created at most once by instance() and left null while the class is disabled.
	 */
	private static MCSFacebook mInstance;

	/**
	 * Replaced on every login() call; the login result callbacks use it only when no
	 * publish-permission requests are queued.
	 */
	private LoginCallback mLoginCallback;

	/**
	 * Result type for publishOpenGraphTimeline; on success it receives the same request object
	 * with requestId filled from the shared post id.
	 */
	public interface OpenGraphCallback {
		void onSuccess(MCSOpenGraphRequest request);
		void onError(MCSocialException e);
	}

	private final Context mContext;
	private final MCSUiThreadHelper mUiThread;
	/**
	 * Friend cache keyed by user id; null means not loaded. getFriendsIds resets it at its start
	 * and refills it on success, and logout drops it.
	 */
	private Map<String, MCSUser> mFriends;

	/**
	 * Requests waiting for publish permission, paired with the error callback to notify if that
	 * login fails; the next login callback drains and clears it.
	 */
	private List<Pair<GraphRequest, ErrorCallback>> mDelayedRequests = new LinkedList<Pair<GraphRequest, ErrorCallback>>();
	/**
	 * Shared by the login flow and every dialog, so one ActivityResultListener forwarding to it is
	 * enough for any of them.
	 */
	private CallbackManager mCallbackManager;

	/**
	 * Order matters: the app id is handed to the SDK before initialization, and the callback
	 * manager must exist before the login callback is registered on it.
	 */
	private MCSFacebook() {
		mContext = getAppContext();
		mUiThread = new MCSUiThreadHelper(mContext, this);
		FacebookSdk.setApplicationId(APP_ID);
		FacebookSdk.sdkInitialize(mContext);
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, this);
		MCSLog.v("Facebook instance created");
	}

	/**
	 * Synchronized so that concurrent first calls create only one object; returns null while
	 * isEnabled is false, so callers have to check.
	 */
	public static synchronized MCSFacebook instance() {
		if (mInstance == null && MCSFacebook.isEnabled())
			mInstance = new MCSFacebook();
		return mInstance;
	}

	/**
	 * additionalPermissions must be non-null because its length is read directly; the copy means
	 * later changes to the caller's array do not affect the stored permissions.
	 */
	public static void setParams(String appId, String[] additionalPermissions) {
		MCSLog.v("MCSFacebook.setParams('%s', %s)", appId, additionalPermissions);
		APP_ID = appId;
		APP_ADDITIONAL_PERMISSIONS = Arrays.copyOf(additionalPermissions, additionalPermissions.length);
	}

	/**
	 * Returns null when there is no token. Expiry is converted from milliseconds to whole seconds
	 * by integer division, e.g. 1700000000500 ms gives 1700000000. Unlike isLoggedIn, this does
	 * not check whether the token has expired.
	 */
	@Override
	public MCSAuthInfo getAuthInfo() {
		MCSAuthInfo authInfo = null;
		final AccessToken accessToken = getAccessToken();
		if (accessToken != null) {
			final long expirationSeconds = accessToken.getExpires().getTime() / 1000;
			authInfo = new MCSAuthInfo(socialId(), accessToken.getToken(), null, expirationSeconds);
		}
		return authInfo;
	}

	@Override
	public int socialId() {
		return FACEBOOK;
	}

	/**
	 * The callback is stored first so that the asynchronous result can reach it. With a valid
	 * token, success is reported at once on the calling thread. Otherwise a one-shot result
	 * listener is registered before the login activity starts, so the activity result gets routed
	 * to the callback manager.
	 */
	@Override
	public void login(LoginCallback callback) {
		mLoginCallback = callback;
		if (isLoggedIn()) {
			MCSLog.v("Facebook login success");
			mLoginCallback.onSuccess(this);
		} else {
			MCSLog.v("Facebook login async");
			MCSLifecycle.registerResultListener(new ActivityResultListener());
			LoginManager.getInstance().logInWithReadPermissions(MCSLifecycle.currentActivity(), getLoginPermissions());
		}
	}
	
	/**
	 * Reads the SDK's current token on every call; nothing is cached here.
	 */
	private AccessToken getAccessToken() {
		return AccessToken.getCurrentAccessToken();
	}

	/**
	 * Dropping the friend cache makes the next getUsers fetch friends again for whoever logs in
	 * next.
	 */
	@Override
	public void logout() {
		LoginManager.getInstance().logOut();
		mFriends = null;
	}

	/**
	 * This has a side effect: an expired token triggers logout, which clears the token and the
	 * friend cache, and false is returned.
	 */
	@Override
	public boolean isLoggedIn() {
		boolean loggedIn = false;
		final AccessToken accessToken = getAccessToken();
		if (accessToken != null) {
			if (accessToken.isExpired())
				logout();
			else
				loggedIn = true;
		}
		return loggedIn;
	}

	@Override
	public void getCurrentUser(final UserCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
			return;
		}
		// The Graph callback reports success or failure directly, and after a successful callback
		// it also passes the user to the tracker.
		final GraphRequest request = GraphRequest.newMeRequest(getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(final JSONObject user, GraphResponse response) {
				final FacebookRequestError error = response.getError();
				if (error != null) {
					callback.onError(MCSFacebook.this, MCSocialException.fromFacebook(error));
				} else if (user != null){
					final MCSUser mcsUser = MCSFbUser.fromGraphUser(user);
					callback.onSuccess(MCSFacebook.this, mcsUser);
					MCSocialTracker.instance().sendUserInfo(MCSFacebook.this, mcsUser);
				}
			}
		});
		Bundle parameters = new Bundle();
		// Limits the response to the profile fields requested here; fromGraphUser builds the user
		// from whatever the JSON holds.
		parameters.putString("fields", "id,name,birthday,gender,location");
		request.setParameters(parameters);
		executeRequestUiIfNeeded(request);
	}

	@Override
	public void getFriendsIds(final UserIdsCallback callback) {
		// Cleared before the login check, so even a failed or not-logged-in call leaves no cache,
		// and getUsers will fetch again.
		mFriends = null;
		if (!isLoggedIn()) {
			mUiThread.invokeUserIdsError(callback, new MCSNotLoggedInException());
			return;
		}
		GraphRequest request = GraphRequest.newMyFriendsRequest(getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray users, GraphResponse response) {
				final FacebookRequestError error = response.getError();
				if (error != null) {
					callback.onError(MCSFacebook.this, MCSocialException.fromFacebook(error));
				} else if (users != null){
					// The id list keeps the response order, while the map is keyed by id, so a
					// repeated id appears twice in the list but only once in the map.
					final List<String> friends = new ArrayList<String>(users.length());
					// A new map is built and assigned only when a successful response arrives, and
					// it replaces whatever getUsers could read before.
					mFriends = new Hashtable<String, MCSUser>();
					for (int i = 0; i < users.length(); ++i) {
						JSONObject jsonUser = users.optJSONObject(i);
						final MCSUser mcsUser = MCSFbUser.fromGraphUser(jsonUser);
						mFriends.put(mcsUser.userId(), mcsUser);
						friends.add(mcsUser.userId());
					}
					callback.onSuccess(MCSFacebook.this, friends);
					// The tracker receives only the number of friends, not the ids.
					MCSocialTracker.instance().sendFriends(MCSFacebook.this, friends.size(), null);
				}
			}
		});
		Bundle params = new Bundle();
		params.putString("fields", "name, first_name, last_name, middle_name, gender, birthday, location");
		// Asks for up to 5000 friends in a single response; only that one response is read.
		params.putString("limit", "5000");
		request.setParameters(params);
		executeRequestUiIfNeeded(request);
	}

	/**
	 * Fetches /{id} with GET. A 400 status with error code 100 is reported as not-found for this
	 * id, and any other error is converted by fromFacebook. An exception while building the user
	 * is logged and reported as a generic MCSocialException.
	 */
	@Override
	public void getUser(final String id, final UserCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
			return;
		}
		final GraphRequest request = new GraphRequest(getAccessToken(), "/" + id, null, HttpMethod.GET, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				final FacebookRequestError error = response.getError();
				if (error != null) {
					if ((error.getRequestStatusCode() == 400) && (error.getErrorCode() == 100)) {
						callback.onError(MCSFacebook.this, new MCSNotFoundException("user", id));
					} else {
						callback.onError(MCSFacebook.this, MCSocialException.fromFacebook(error));
					}
				} else if (response.getJSONObject() != null) {
					try {
						final JSONObject object = response.getJSONObject();
						callback.onSuccess(MCSFacebook.this, MCSFbUser.fromGraphUser(object));
					} catch (Exception ex) {
						MCSLog.error("Fail to cast GraphObject to GraphUser inside getUser()", ex);
						callback.onError(MCSFacebook.this, new MCSocialException("Не удалось получить пользователя", ex));
					}
				}
			}
		});
		executeRequestUiIfNeeded(request);
	}

	/**
	 * Answers only from the friend cache, so non-friend ids and unknown ids are skipped, and the
	 * list can be shorter than ids. The cached path delivers through the UI helper, while the
	 * fetch path calls back from inside the Graph callback after getFriendsIds has filled the
	 * cache.
	 */
	@Override
	public void getUsers(final List<String> ids, final UserListCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeUserListError(callback, new MCSNotLoggedInException());
			return;
		}
		if (mFriends != null) {
			final List<MCSUser> result = getCachedFriends(ids);
			mUiThread.invokeUserListSuccess(callback, result);
		} else {
			getFriendsIds(new UserIdsCallback() {
				@Override
				public void onSuccess(MCSocial mcSocial, List<String> mcsUserIds) {
					final List<MCSUser> friends = getCachedFriends(ids);
					callback.onSuccess(mcSocial, friends);
				}

				@Override
				public void onError(MCSocial mcSocial, MCSocialException exception) {
					callback.onError(mcSocial, exception);
				}
			});
		}
	}

	/**
	 * Posts an image to /me/photos, or otherwise text and links to /me/feed. If the token lacks
	 * publish_actions, the request is queued and login is started again asking for that
	 * permission. The queued request runs once that login succeeds, and its result then comes back
	 * through requestCallback.
	 */
	@Override
	public void postOnWall(final MCSPost post, final PostOnWallCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokePostError(callback, new MCSNotLoggedInException());
			return;
		}
		final GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				final FacebookRequestError error = response.getError();
				if (error != null) {
					callback.onError(MCSFacebook.this, MCSocialException.fromFacebook(error));
				} else if (response.getJSONObject() != null) {
					post.setId(response.getJSONObject().optString("id"));
					post.setSocialId(FACEBOOK);
					callback.onSuccess(MCSFacebook.this, post);
					MCSocialTracker.instance().trackPost(MCSFacebook.this, post);
				}
			}
		};
		// The request is built off the main thread because getImageBytes compresses the whole
		// bitmap to PNG.
		MCSThreadUtil.invokeInBackground(new Runnable() {
			public void run() {
				final GraphRequest request = post.image != null
						? getPostWithImageRequest(getAccessToken(), post, requestCallback)
						: getPostWithUrlRequest(getAccessToken(), post, requestCallback);
				if (getAccessToken().getPermissions().contains("publish_actions")) {
					MCSFacebook.this.executeRequestUiIfNeeded(request);
				} else {
					MCSFacebook.this.executeRequestWithPublishPermission(request, callback);
				}
			}
		});
	}

	/**
	 * A null target user means the current user's own wall.
	 */
	@Override
	public void postOnWallDialog(final MCSPost post, final PostOnWallCallback callback) {
		postOnUserWall(post, null, callback);
	}

	/**
	 * Shares the post as link content through ShareDialog. A success without a post id is reported
	 * as a user cancel, and tracking happens only when an id comes back. The dialog is shown on
	 * the UI thread, and only if canShow accepts the content.
	 */
	@Override
	public void postOnUserWall(final MCSPost post, final String toUserId, final PostOnWallCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokePostError(callback, new MCSNotLoggedInException());
			return;
		}
		final ShareDialog dialog = new ShareDialog(MCSLifecycle.currentActivity());
		final ShareContent<?, ?> content = getPostContent(post, toUserId);
		MCSLifecycle.registerResultListener(new ActivityResultListener());
		dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			public void onSuccess(Sharer.Result result) {
				final String id = result.getPostId();
				if (id != null) {
					post.setId(id);
					post.setSocialId(FACEBOOK);
					callback.onSuccess(MCSFacebook.this, post);
					MCSocialTracker.instance().trackPost(MCSFacebook.this, post);
				} else {
					callback.onError(MCSFacebook.this, new MCSUserCancelException());
				}
			}

			public void onCancel() {
				callback.onError(MCSFacebook.this, new MCSUserCancelException());
			}

			public void onError(FacebookException exception) {
				if (exception instanceof FacebookOperationCanceledException) {
					callback.onError(MCSFacebook.this, new MCSUserCancelException());
				} else {
					callback.onError(MCSFacebook.this, new MCSocialException("Не удалось отправить пост. Возможно возникли проблемы с сетью.", exception));
				}
			}
		});
		mUiThread.invokeCustom(new Runnable() {
			public void run() {
				if (dialog.canShow(content)) {
					dialog.show(content);
				}
			}
		});
	}

	@Override
	public void joinGroup(String groupId, MCSOperationCallback callback) {
		// NoOp
	}

	@Override
	public void leaveGroup(String groupId, MCSOperationCallback callback) {
		// NoOp
	}

	@Override
	public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {
		// NoOp
	}

	/**
	 * The message is validated before the login check, so an empty message is reported even when
	 * logged out. On success, the request id and the recipients from the dialog are written back
	 * into the invite before the callback runs.
	 */
	@Override
	public void sendGameRequest(final MCSInvite invite, final InviteCallback callback) {
		if ((invite.message == null) || (invite.message.length() == 0)) {
			mUiThread.invokeInviteError(callback, new MCSIncompleteDataException(MCSInvite.class.getSimpleName(), "message"));
			return;
		}
		if (!isLoggedIn()) {
			mUiThread.invokeInviteError(callback, new MCSNotLoggedInException());
			return;
		}
		final GameRequestContent.Builder gameRequestBuilder = new GameRequestContent.Builder();
		gameRequestBuilder.setMessage(invite.message);
		gameRequestBuilder.setData(invite.data);
		gameRequestBuilder.setRecipients(invite.userIdsToInvite());
		// Restricts the dialog's recipient choice to people who are not yet users of the app.
		if (invite.nonUsers) {
			gameRequestBuilder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
		}
		final GameRequestContent content = gameRequestBuilder.build();
		final GameRequestDialog dialog = new GameRequestDialog(MCSLifecycle.currentActivity());
		
		MCSLifecycle.registerResultListener(new ActivityResultListener());
		dialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			public void onSuccess(GameRequestDialog.Result result) {
				invite.setInviteId(result.getRequestId());
				invite.setInvitedUserIds(result.getRequestRecipients());
				callback.onSuccess(MCSFacebook.this, invite);
			}

			public void onCancel() {
				callback.onError(MCSFacebook.this, new MCSUserCancelException());
			}

			public void onError(FacebookException exception) {
				callback.onError(MCSFacebook.this, MCSocialException.fromFacebook(exception));
			}
		});
		mUiThread.invokeCustom(new Runnable() {
			public void run() {
				dialog.show(content);
			}
		});
	}

	/**
	 * invite.data is used as the app link URL. A result is treated as success only when its bundle
	 * carries a "request" entry, and otherwise as a cancel.
	 */
	@Override
	public void sendInvite(final MCSInvite invite, final InviteCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeInviteError(callback, new MCSNotLoggedInException());
			return;
		}

		final AppInviteContent.Builder appInviteBuilder = new AppInviteContent.Builder();
		appInviteBuilder.setApplinkUrl(invite.data);
		appInviteBuilder.setPreviewImageUrl(invite.previewImageUrl);

		final AppInviteDialog dialog = new AppInviteDialog(MCSLifecycle.currentActivity());
		MCSLifecycle.registerResultListener(new ActivityResultListener());
		dialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
			public void onSuccess(AppInviteDialog.Result result) {
				final String requestId = result.getData().getString("request");
				if (requestId != null) {
					invite.setInviteId(requestId);
					// Recipients are read from the indexed "to[n]" entries of the result bundle.
					invite.setInvitedUserIds(parseInvitedUserIds(result.getData()));
					invite.setSocialId(FACEBOOK);
					callback.onSuccess(MCSFacebook.this, invite);
					MCSocialTracker.instance().trackInvite(MCSFacebook.this, invite);
				} else {
					callback.onError(MCSFacebook.this, new MCSUserCancelException());
				}
			}

			public void onCancel() {
				callback.onError(MCSFacebook.this, new MCSUserCancelException());
			}

			public void onError(FacebookException exception) {
				if (exception instanceof FacebookOperationCanceledException) {
					callback.onError(MCSFacebook.this, new MCSUserCancelException(exception));
				} else {
					callback.onError(MCSFacebook.this, new MCSocialException("Ошибка сети", exception));
				}
			}
		});
		mUiThread.invokeCustom(new Runnable() {
			public void run() {
				dialog.show(appInviteBuilder.build());
			}
		});
	}

	/**
	 * Reads /me/apprequests and hands the raw response JSON to the callback as a string. The
	 * request is started with executeAsync on the calling thread, not through
	 * executeRequestUiIfNeeded, and only the not-logged-in error is posted through the UI helper.
	 */
	@Override
	public void checkGifts(final GiftCheckCallback callback) {

		if (!isLoggedIn()) {
			mUiThread.invokeCustom(new Runnable() {
				@Override
				public void run() {
					callback.onError(new MCSNotLoggedInException());
				}
			});
			return;
		}
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		GraphRequest request = new GraphRequest(accessToken, "/me/apprequests", null, HttpMethod.GET, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					callback.onError(MCSocialException.fromFacebook(error));
				} else {
					if (response.getJSONObject() != null) {
						callback.onSuccess(response.getJSONObject().toString());
					}
				}
			}
		});

		request.executeAsync();
	}

	/**
	 * Deletes the Graph object /{requestId}. On success, the callback gets back the id it was
	 * called with, not a value read from the response.
	 */
	public void deleteRequestByRequestId(final String requestId, final DeleteRequestCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeCustom(new Runnable() {
				@Override
				public void run() {
					callback.onError(new MCSNotLoggedInException());
				}
			});
			return;
		}

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		GraphRequest request = new GraphRequest(accessToken, "/"+requestId, null, HttpMethod.DELETE, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					callback.onError(MCSocialException.fromFacebook(error));
				} else {
					if (response.getJSONObject() != null) {
						callback.onSuccess(requestId);
					}
				}
			}
		});

		request.executeAsync();
	}

	/**
	 * Sends a game request with action SEND for gift.objectId to gift.userList. There is no login
	 * check here. The request id from the dialog is stored in gift.requestId before onSuccess.
	 */
	@Override
	public void sendGift(final MCSGift gift, final GiftCallback callback) {
		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(gift.message)
				.setTitle(gift.title)
				.setActionType(GameRequestContent.ActionType.SEND)
				.setRecipients(gift.userList)
				.setObjectId(gift.objectId)
				.build();
		
		GameRequestDialog dialog = new GameRequestDialog(MCSLifecycle.currentActivity());
		MCSLifecycle.registerResultListener(new ActivityResultListener());
		dialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			public void onSuccess(GameRequestDialog.Result result) {
				gift.requestId = result.getRequestId();
				callback.onSuccess(gift);
			}

			public void onCancel() {
				callback.onError(new MCSUserCancelException());
			}

			public void onError(FacebookException exception) {
				callback.onError(MCSocialException.fromFacebook(exception));
			}
		});
		mUiThread.invokeCustom(new Runnable() {
			public void run() {
				dialog.show(content);
			}
		});
	}

	/**
	 * Validation runs in order: namespace, then action, then login; each failure is posted
	 * asynchronously. Every params entry becomes a string property of one Open Graph object, which
	 * is attached to the action under the key "gift" and shared through ShareDialog. The post id
	 * that comes back is stored as requestId.
	 */
	public void publishOpenGraphTimeline(final MCSOpenGraphRequest openGraphRequest, final OpenGraphCallback callback) {
		if ((openGraphRequest.namespace == null) || (openGraphRequest.namespace.length() == 0)) {
			invokeOpenGraphErrorUIIfNeeded(callback, new MCSIncompleteDataException(MCSOpenGraphRequest.class.getSimpleName(), "namespace"));
			return;
		}
		if ((openGraphRequest.action == null) || (openGraphRequest.action.length() == 0)) {
			invokeOpenGraphErrorUIIfNeeded(callback, new MCSIncompleteDataException(MCSOpenGraphRequest.class.getSimpleName(), "action"));
			return;
		}
		if (!isLoggedIn()) {
			invokeOpenGraphErrorUIIfNeeded(callback, new MCSNotLoggedInException());
			return;
		}
		final ShareOpenGraphObject.Builder builder = new ShareOpenGraphObject.Builder();
		// params must be non-null; entries are copied as strings, in the map's iteration order.
		for (Map.Entry<String, String> p : openGraphRequest.params.entrySet())
			builder.putString(p.getKey(), p.getValue());
		final ShareOpenGraphObject object = builder.build();

		ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
				.setActionType(openGraphRequest.action)
				.putObject("gift", object)
				.build();
		
		final ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
				.setAction(action)
				.build();

		final ShareDialog dialog = new ShareDialog(MCSLifecycle.currentActivity());
		MCSLifecycle.registerResultListener(new ActivityResultListener());
		dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			public void onSuccess(Sharer.Result result) {
				openGraphRequest.requestId = result.getPostId();
				callback.onSuccess(openGraphRequest);
			}

			public void onCancel() {
				callback.onError(new MCSUserCancelException());
			}

			public void onError(FacebookException exception) {
				if (exception instanceof FacebookOperationCanceledException) {
					// Cancellation reported as an exception is treated the same as an explicit
					// cancel.
					callback.onError(new MCSUserCancelException());
				} else {
					callback.onError(new MCSocialException("Не удалось опубликовать действие. Возможно возникли проблемы с сетью.", exception));
				}
			}
		});
		mUiThread.invokeCustom(new Runnable() {
			public void run() {
				dialog.show(content);
			}
		});
	}

	/**
	 * Compares the current thread with the main looper's thread. On the main thread, executeAsync
	 * runs directly; from any other thread, the start is posted through the UI helper.
	 */
	private void executeRequestUiIfNeeded(final GraphRequest request) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			request.executeAsync();
		} else {
			mUiThread.invokeCustom(new Runnable() {
				public void run() {
					request.executeAsync();
				}
			});
		}
	}

	/**
	 * The request is queued before login starts, so the login callback will find it. Several posts
	 * made while waiting each queue a request and start login again; whichever login callback
	 * fires next handles the whole queue.
	 */
	private void executeRequestWithPublishPermission(GraphRequest request, ErrorCallback errorCallback) {
		Pair<GraphRequest, ErrorCallback> delayedRequest = new Pair<GraphRequest, MCSocial.ErrorCallback>(request, errorCallback);
		mDelayedRequests.add(delayedRequest);
		LoginManager.getInstance().logInWithPublishPermissions(MCSLifecycle.currentActivity(), Arrays.asList("publish_actions"));
		MCSLifecycle.registerResultListener(new ActivityResultListener());
	}

	/**
	 * One-shot listener: it forwards a single activity result to the shared callback manager and
	 * then unregisters itself, which is why each login or dialog start registers a new one.
	 */
	private final class ActivityResultListener implements MCSLifecycle.ActivityResultListener {
		@Override
		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
			MCSLifecycle.unregisterResultListener(this);
		}
	}

	/**
	 * Always posts through the UI helper, whatever the current thread, so validation errors arrive
	 * asynchronously, as the other error paths do.
	 */
	private void invokeOpenGraphErrorUIIfNeeded(final OpenGraphCallback callback, final MCSocialException ex) {
		mUiThread.invokeCustom(new Runnable() {
			@Override
			public void run() {
				callback.onError(ex);
			}
		});
	}

	/**
	 * Adds only the non-null post fields. When called from getPostWithUrlRequest, the image is
	 * null and the target is null, so only text and URL fields are sent.
	 */
	private static Bundle getPostParameters(MCSPost post, String toUserWall) {
		final Bundle parameters = new Bundle();
		if (post.message != null) {
			parameters.putString("message", post.message);
		}
		if (post.name != null) {
			parameters.putString("name", post.name);
		}
		if (post.caption != null) {
			parameters.putString("caption", post.caption);
		}
		if (post.description != null) {
			parameters.putString("description", post.description);
		}
		if (post.link != null) {
			parameters.putString("link", post.link);
		}
		if (post.imageURL != null) {
			parameters.putString("picture", post.imageURL);
		}
		if (post.image != null) {
			parameters.putByteArray("photo", getImageBytes(post.image));
		}
		if (toUserWall != null) {
			parameters.putString("to", toUserWall);
		}
		return parameters;
	}

	/**
	 * Builds link-share content. The description falls back to the message, e.g. description null
	 * and message "hi" gives a content description of "hi". The caption becomes the title, the
	 * link and image URL are parsed as URIs, and a target user becomes the single people id.
	 */
	private static ShareContent<?, ?> getPostContent(MCSPost post, String toUserWall) {
		final ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder();

		linkContentBuilder.setContentDescription(post.description != null ? post.description : post.message);
		linkContentBuilder.setContentTitle(post.caption);
		if (post.link != null) {
			linkContentBuilder.setContentUrl(Uri.parse(post.link));
		}
		if (post.imageURL != null) {
			linkContentBuilder.setImageUrl(Uri.parse(post.imageURL));
		}
		if (toUserWall != null) {
			linkContentBuilder.setPeopleIds(new ArrayList<String>() {{add(toUserWall);}});
		}
		return linkContentBuilder.build();
	}

	/**
	 * Reads "to[0]", "to[1]" and so on, using the list size as the next index, and stops at the
	 * first missing key. For example, entries to[0]=a and to[1]=b give [a, b]. A gap in the
	 * numbering ends the scan early.
	 */
	private static List<String> parseInvitedUserIds(Bundle b){
		final List<String> result = new ArrayList<String>();
		String uid;
		while ((uid = b.getString("to[" + result.size() + "]")) != null) {
			result.add(uid);
		}
		return result;
	}

	/**
	 * All post fields go to /me/feed as a POST.
	 */
	private GraphRequest getPostWithUrlRequest(AccessToken accessToken, MCSPost post, GraphRequest.Callback callback) {
		Bundle parameters = getPostParameters(post, null);
		return new GraphRequest(accessToken, "/me/feed", parameters, HttpMethod.POST, callback);
	}

	/**
	 * Only the message and the PNG bytes (under "picture") are sent to /me/photos; link and
	 * caption fields are not included.
	 */
	private GraphRequest getPostWithImageRequest(AccessToken accessToken, MCSPost post, GraphRequest.Callback callback) {
		Bundle parameters = new Bundle();
		if (post.message != null) {
			parameters.putString("message", post.message);
		}
		if (post.image != null) {
			parameters.putByteArray("picture", getImageBytes(post.image));
		}
		return new GraphRequest(accessToken, "/me/photos", parameters, HttpMethod.POST, callback);
	}
	
	/**
	 * Keeps the order of ids, skips ids missing from the cache, and repeats a friend if its id is
	 * repeated. If the cache is null, the result is empty.
	 */
	private List<MCSUser> getCachedFriends(List<String> ids) {
		final List<MCSUser> result = new ArrayList<MCSUser>(ids.size());
		if (mFriends != null) {
			for (String id : ids) {
				if (mFriends.containsKey(id)) {
					result.add(mFriends.get(id));
				}
			}
		}
		return result;
	}

	/**
	 * PNG is lossless, so Android ignores the quality argument of 100; the whole bitmap is encoded
	 * in memory.
	 */
	private static byte[] getImageBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * True only for a non-null, non-empty app id.
	 */
	static boolean isEnabled() {
		return APP_ID != null && APP_ID.length() > 0;
	}

	/**
	 * Returns a new list on every call. Arrays.asList is fixed-size, so it is copied into an
	 * ArrayList before adding. For example, configured "email,user_photos" gives [email,
	 * user_photos, public_profile, user_friends]; duplicates are not removed.
	 */
	static List<String> getLoginPermissions() {
		final List<String> permissions = APP_ADDITIONAL_PERMISSIONS != null ? new ArrayList<String>(Arrays.asList(APP_ADDITIONAL_PERMISSIONS)) : new ArrayList<String>(2);
		permissions.add("public_profile");
		permissions.add("user_friends");
		return permissions;
	}

	/************************ Facebook Callbacks *****************************/
	@Override
	public void onSuccess(LoginResult loginResult) {
		// An empty queue means this login came from login(), so the stored login callback gets
		// success. Otherwise it was a publish-permission login, so the queued requests are started
		// and report through their own Graph callbacks, and the login callback is not called.
		MCSLog.v("Facebook login success" + loginResult);
		if (mDelayedRequests.isEmpty()) {
			mLoginCallback.onSuccess(this);
		} else {
			for (Pair<GraphRequest, ErrorCallback> delayedRequest : mDelayedRequests) {
				delayedRequest.first.executeAsync();
			}
			// The queue is cleared so that a later plain login is not mistaken for a permission
			// request.
			mDelayedRequests.clear();
		}
	}

	@Override
	public void onCancel() {
		MCSLog.v("Facebook login canceled");
		// The cancel goes to each queued request's error callback instead of the login callback
		// when requests were waiting for publish permission.
		if (mDelayedRequests.isEmpty()) {
			mLoginCallback.onError(this, new MCSUserCancelException());
		} else {
			for (Pair<GraphRequest, ErrorCallback> delayedRequest : mDelayedRequests) {
				delayedRequest.second.onError(this, new MCSUserCancelException());
			}
			mDelayedRequests.clear();
		}
	}

	@Override
	public void onError(FacebookException error) {
		MCSLog.v("Facebook login error" + error);
		error.printStackTrace();
		// Cancellation-type exceptions become MCSUserCancelException and everything else is
		// wrapped as MCSocialException, for both the login callback and each queued request.
		if (mDelayedRequests.isEmpty()) {
			mLoginCallback.onError(this, error instanceof FacebookOperationCanceledException
					? new MCSUserCancelException(error)
					: new MCSocialException(error));
		} else {
			for (Pair<GraphRequest, ErrorCallback> delayedRequest : mDelayedRequests) {
				delayedRequest.second.onError(this, error instanceof FacebookOperationCanceledException
						? new MCSUserCancelException(error)
						: new MCSocialException(error));
			}
			mDelayedRequests.clear();
		}
	}

	/**
	 * Reads this SDK's settings from its config element; AppId and AdditionalPermissions write the
	 * static fields, so reading must happen before instance().
	 */
	static class ExternalSDK implements MCSConfig.ExternalSDK {

		@Override
		public void readSettings(XmlPullParser xpp) throws XmlPullParserException, IOException {
			final String tagName = getSdkName();

			// Throws XmlPullParserException unless the parser is positioned on the opening tag
			// named by getSdkName.
			xpp.require(XmlPullParser.START_TAG, null, tagName);
			int attrCount = xpp.getAttributeCount();
			for (int i = 0; i < attrCount; ++i) {
				final String name = xpp.getAttributeName(i);
				final String val = xpp.getAttributeValue(i);

				// Attribute names match case-sensitively; other attributes are ignored.
				if ("AppId".equals(name)) {
					APP_ID = val;
				}
				if ("AdditionalPermissions".equals(name)) {
					// Split on commas without trimming, so "email, user_photos" yields "email" and
					// " user_photos".
					APP_ADDITIONAL_PERMISSIONS = val.split(",");
				}
			}
			// metadata shouldn't contain any content, so skipping getText()
			xpp.nextTag();
			// Leaves the parser on the element's closing tag, as the config reader's caller
			// expects.
			xpp.require(XmlPullParser.END_TAG, null, tagName);		}

		@Override
		public String getSdkName() {
			return "Facebook";
		}

	}
}
