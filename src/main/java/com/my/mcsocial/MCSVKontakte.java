/*
 * Wraps the VK Android SDK behind the MCSocial interface as a lazily created singleton, which
 * exists only once a non-zero app id has been set through setParams or the XML config reader. It
 * caches the current access token and saves each new one to shared preferences. Each API method
 * first calls isLoggedIn, which also refreshes the cached token from the SDK. It then builds a
 * VKRequest with a listener that turns the JSON or parsed model into library objects or
 * exceptions, and starts it through executeRequestUiIfNeeded. Wall posts with an image first
 * upload the photo in the background, then post with it attached.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.my.mcsocial.MCSLifecycle.ActivityResultListener;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKRequest.VKRequestListener;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MCSVKontakte extends MCSocial {
	/**
	 * Shared-preferences key used by the constructor, the token tracker, login and logout, so they
	 * all read and write the same saved token.
	 */
	private static final String TOKEN_PREFERENCE_NAME = "com.my.mcsocial.vk.token";

	private static MCSVKontakte mInstance;

	/**
	 * Zero means VK is not configured: isEnabled returns false and instance() returns null. It
	 * must be set before the first instance() call, because the constructor passes it to the SDK
	 * only once.
	 */
	private static int APP_ID;
	
	private final MCSUiThreadHelper mUiThread;
	private final Context mContext;
	
	/**
	 * Replaced by the tracker, login and isLoggedIn, and set to null by logout. Methods read
	 * userId from it only after isLoggedIn has refreshed it.
	 */
	private VKAccessToken mAccessToken;

	/**
	 * Sent as the fields parameter of users.get, so each returned user carries these profile
	 * fields.
	 */
	private static final String USER_FIELDS =
		"id,first_name,last_name,sex,bdate,country,city," +
		"photo_50,photo_100,photo_200,photo_max," +
		"nickname,screen_name";

	/**
	 * Owner id and photo id of an uploaded photo, which getAttachmentsParameter formats into a
	 * wall attachment.
	 */
	private static class MediaInfo {
		final long ownerId;
		final long mediaId;

		MediaInfo(VKApiPhoto photo) {
			this.ownerId = photo.owner_id;
			this.mediaId = photo.id;
		}
	}

	/**
	 * Keeps the cached token in step with SDK token changes and saves each non-null token. A null
	 * token clears the cache but leaves the stored preference as it was.
	 */
	private VKAccessTokenTracker mVKAccessTokenTracker = new VKAccessTokenTracker() {
		@Override
		public void onVKAccessTokenChanged(@Nullable VKAccessToken oldToken, @Nullable VKAccessToken newToken) {
			mAccessToken = newToken;
			if (mAccessToken != null)
				mAccessToken.saveTokenToSharedPreferences(mContext, TOKEN_PREFERENCE_NAME);
		}
	};
	
	private MCSVKontakte() {
		mVKAccessTokenTracker.startTracking();
		
		mContext = getAppContext();
		// Restores the token saved by an earlier session; the result may be null.
		mAccessToken = VKAccessToken.tokenFromSharedPreferences(mContext, TOKEN_PREFERENCE_NAME);
		// The SDK gets APP_ID as it is at this moment, so setParams calls after the first
		// instance() never reach it.
		VKSdk.customInitialize(mContext, APP_ID, null);

		mUiThread = new MCSUiThreadHelper(mContext, MCSVKontakte.this);
	}
	
	/**
	 * Synchronized so concurrent callers share one instance. It returns null while APP_ID is 0, so
	 * callers must handle null.
	 */
	public static synchronized MCSVKontakte instance() {
		if (mInstance == null && isEnabled()) {
			mInstance = new MCSVKontakte();
		}
		return mInstance;
	}
	
	/**
	 * Only stores the id; it takes effect only if called before the singleton is first built.
	 */
	public static void setParams(int appId) {
		MCSLog.v("MCSVKontakte.setParams('%s')", appId);
		
		APP_ID = appId;
	}

	@Override
	public MCSAuthInfo getAuthInfo() {
		MCSAuthInfo info;
		if (mAccessToken == null) {
			info = null;
		} else {
			// created is in milliseconds and expiresIn in seconds, so created is divided by 1000
			// first. For example, created 5,000,000 and expiresIn 3600 give 5000 + 3600 = 8600. An
			// expiresIn of 0 is reported as 0.
			long expiresAt = mAccessToken.expiresIn == 0
				? 0
				: mAccessToken.created / 1000 + mAccessToken.expiresIn;
			info = new MCSAuthInfo(
				socialId(),
				mAccessToken.accessToken,
				mAccessToken.secret,
				expiresAt);
		}
		return info;
	}

	@Override
	public int socialId() {
		return VKONTAKTE;
	}
	
	@Override
	public void login(final LoginCallback callback) {
		// The already-logged-in path answers at once on the calling thread and does not call
		// trackLogin.
		if (isLoggedIn()) {
			mAccessToken = VKAccessToken.currentToken();
			callback.onSuccess(MCSVKontakte.this);
		} else {
			// Registered before VKSdk.login starts, so the result of the login activity reaches
			// this listener. Both callbacks below unregister it.
			MCSLifecycle.registerResultListener(new ActivityResultListener() {
				@Override
				public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
					// Captured here because inside the VKCallback, this refers to the callback,
					// not the listener.
					final ActivityResultListener listener = this;
					VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
						@Override
						public void onResult(VKAccessToken res) {
							MCSLifecycle.unregisterResultListener(listener);

							mAccessToken = res;
							if (mAccessToken != null) {
								mAccessToken.saveTokenToSharedPreferences(mContext, TOKEN_PREFERENCE_NAME);
								MCSocialTracker.instance().trackLogin(MCSVKontakte.this);
								callback.onSuccess(MCSVKontakte.this);
							} else {
								callback.onError(instance(), new MCSUserCancelException());
							}
						}

						@Override
						public void onError(VKError error) {
							MCSLifecycle.unregisterResultListener(listener);

							callback.onError(instance(), new MCSUserCancelException());
						}
					});
				}
			});
			
			// These scopes cover the wall, photo, group and friends calls made by the methods
			// below.
			VKSdk.login(MCSLifecycle.currentActivity(), "wall", "photos", "groups", "friends");
		}
	}

	@Override
	public void logout() {
		// Only created and expiresIn are set to -1 before the token is written back and the cache
		// cleared. The constructor's next restore therefore reads this altered copy.
		VKSdk.logout();
		if (mAccessToken != null) {
			mAccessToken.created = -1;
			mAccessToken.expiresIn = -1;
			mAccessToken.saveTokenToSharedPreferences(mContext, TOKEN_PREFERENCE_NAME);
			mAccessToken = null;
		}
	}

	@Override
	public boolean isLoggedIn() {
		boolean loggedIn;
		// When true, the cached token is overwritten with the SDK's current one, which the methods
		// below rely on for userId. When false, the cache is left untouched.
		if (VKSdk.isLoggedIn()) {
			mAccessToken = VKAccessToken.currentToken();
			loggedIn = true;
		} else {
			loggedIn = false;
		}
		return loggedIn;
	}
	
	@Override
	public void getCurrentUser(final UserCallback callback) {
		if (!isLoggedIn()) {
			// Not-logged-in errors go through mUiThread rather than straight to the callback.
			mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
		} else {
			getUser(mAccessToken.userId, callback);
		}
	}
	
	@Override
	public void getFriendsIds(final UserIdsCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeUserIdsError(callback, new MCSNotLoggedInException());
		} else {
			VKRequest request = new VKRequest("friends.get");
			request.useSystemLanguage = true;

			VKRequestListener listener = new VKRequestListener() {
				@Override
				public void onComplete(VKResponse vkResponse) {
					try {
						// Expects the shape response.items[]. Each item is read with optString, so
						// numeric ids become strings, and an empty items array gives an empty list
						// and a success.
						JSONObject json = vkResponse.json.getJSONObject("response");
						JSONArray itemsArray = json.getJSONArray("items");
						List<String> userIds = new ArrayList<>(itemsArray.length());
						for (int i = 0; i < itemsArray.length(); ++i) {
							userIds.add(itemsArray.optString(i));
						}
						callback.onSuccess(MCSVKontakte.this, userIds);

						// The tracker gets only the friend count, after the callback has run.
						MCSocialTracker.instance().sendFriends(MCSVKontakte.this, userIds.size(), null);
					} catch (JSONException ex) {
						callback.onError(MCSVKontakte.this,
							new MCSocialException("Неожиданный ответ от сервера", ex));
					}
				}

				@Override
				public void onError(VKError vkError) {
					callback.onError(MCSVKontakte.this, MCSocialException.fromVKontakte(vkError));
				}
			};

			executeRequestUiIfNeeded(request, listener);
		}
	}
	
	@Override
	public void getUser(final String id, final UserCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
		} else {
			// A single-id lookup through getUsers. Success needs exactly one user back, and zero
			// users becomes MCSNotFoundException.
			List<String> userIds = Arrays.asList(id);
			getUsers(userIds, new UserListCallback() {
				@Override
				public void onSuccess(MCSocial social, List<MCSUser> users) {
					if (users.size() == 1) {
						MCSUser user = users.get(0);
						callback.onSuccess(social, user);

						// User info goes to the tracker only when the looked-up id is the
						// logged-in user's, as on the getCurrentUser path.
						if (id.equals(mAccessToken.userId)) {
							MCSocialTracker.instance().sendUserInfo(social, user);
						}
					} else {
						callback.onError(social, new MCSNotFoundException("user", id));
					}
				}

				@Override
				public void onError(MCSocial social, MCSocialException ex) {
					// Error code 113 is reported as not-found for this id; any other error is
					// passed through unchanged.
					if (ex.getCode() == 113) {
						callback.onError(social, new MCSNotFoundException("user", id));
					} else {
						callback.onError(social, ex);
					}
				}
			});
		}
	}
	
	@Override
	public void getUsers(final List<String> ids, final UserListCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeUserListError(callback, new MCSNotLoggedInException());
		} else {
			VKParameters params = new VKParameters();
			// The ids are joined by MCSUtils.listToString with a comma separator, so one users.get
			// request fetches them all.
			params.put("user_ids", MCSUtils.listToString(ids, ","));
			params.put("fields", USER_FIELDS);
			
			VKRequest request = VKApi.users().get(params);
			VKRequestListener listener =
				new VKRequestListener() {
					@Override
					public void onComplete(VKResponse vkResponse) {
						// parsedModel holds the VKList produced by VKApi.users().get, and users
						// are converted in the same order.
						VKList<VKApiUserFull> array = (VKList<VKApiUserFull>)vkResponse.parsedModel;
						List<MCSUser> users = new ArrayList<>(array.size());
						for (int i = 0; i < array.size(); ++i) {
							MCSUser user = MCSVkUser.fromVKUser(array.get(i));
							users.add(user);
						}
						callback.onSuccess(MCSVKontakte.this, users);
					}
					@Override
					public void onError(VKError vkError) {
						callback.onError(MCSVKontakte.this, MCSocialException.fromVKontakte(vkError));
					}
				};
			
			request.useSystemLanguage = true;
			executeRequestUiIfNeeded(request, listener);
		}
	}
	
	@Override
	public void postOnWall(final MCSPost post, final PostOnWallCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokePostError(callback, new MCSNotLoggedInException());
		} else if (post.image != null) {
			uploadWallImageAndPost(post, callback, 0);
		} else {
			postOnWallInternal(post, callback, null, 0);
		}
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		MCSLog.w("MCSVKontakte.postOnWallDialog does nothing!");
	}

	@Override
	public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokePostError(callback, new MCSNotLoggedInException());
		} else if (post.image != null) {
			// A non-numeric userId throws NumberFormatException on the caller's thread before any
			// request is made.
			uploadWallImageAndPost(post, callback, Long.parseLong(userId));
		} else {
			postOnWallInternal(post, callback, null, Long.parseLong(userId));
		}
	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		MCSLog.w("MCSVKontakte.sendInvite does nothing!");
	}

	@Override
	public void sendGameRequest(MCSInvite invite, InviteCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeCustom(new Runnable() {
				@Override
				public void run() {
					callback.onError(MCSVKontakte.this, new MCSNotLoggedInException());
				}
			});
		} else {
			// apps.sendRequest принимает одного пользователя: запросы отправляются по очереди
			final VKParameters params = new VKParameters();
			// Only the first recipient goes into the initial request; the listener sends the rest.
			params.put("user_id", invite.userIdsToInvite().get(0));
			params.put("type", "invite");
			params.put("text", invite.message);
			params.put("separate", 1);
			VKRequest request = new VKRequest("apps.sendRequest", params);
			request.useSystemLanguage = true;

			VKRequestListener listener = new VKRequestListener() {
				// Index of the next recipient. It starts at 1 because the first request covers
				// index 0, so with 3 ids requests go out for indices 0, 1 and 2, then success is
				// reported.
				private int mSent = 1;

				@Override
				public void onComplete(VKResponse response) {
					// A completed response that carries an error object is reported with its
					// error_code, and the chain stops there; recipients already sent stay sent.
					if (!response.json.has("error")) {
						try {
							// Read on every step, but only the last response's value becomes the
							// invite id.
							int res = response.json.getInt("response");
							if (mSent < invite.userIdsToInvite().size()) {
								// The shared params object is changed in place and reused; mSent
								// moves forward after its value is read.
								params.put("user_id", invite.userIdsToInvite().get(mSent++));
								VKRequest next = new VKRequest("apps.sendRequest", params);
								next.useSystemLanguage = true;
								// Follow-up requests run directly on the thread where the SDK
								// delivers onComplete, not through executeRequestUiIfNeeded.
								next.executeWithListener(this);
							} else {
								// Recorded as invited: the whole recipient list.
								invite.setInviteId(String.valueOf(res));
								invite.setInvitedUserIds(invite.userIdsToInvite());
								callback.onSuccess(MCSVKontakte.this, invite);
							}
						} catch (JSONException e) {
							callback.onError(MCSVKontakte.this, new MCSocialException("Неожиданный ответ от сервера", e));
						}
					} else {
						try {
							int error = (int) response.json.getJSONObject("error").getLong("error_code");
							callback.onError(MCSVKontakte.this, new MCSocialException(error, "Can not send invite"));
						} catch (JSONException e) {
							callback.onError(MCSVKontakte.this, new MCSocialException("Неожиданный ответ от сервера", e));
						}
					}
				}

				@Override
				public void onError(VKError vkError) {
					callback.onError(MCSVKontakte.this, MCSocialException.fromVKontakte(vkError));
				}
			};
			executeRequestUiIfNeeded(request, listener);
		}
	}

	@Override
	public void sendGift(MCSGift gift, GiftCallback callback) {
		MCSLog.w("MCSVKontakte.sendGift does nothing!");
	}

	@Override
	public void checkGifts(GiftCheckCallback callback) {
		MCSLog.w("MCSVKontakte.checkGifts does nothing!");
	}

	private void postOnWallInternal(final MCSPost post, final PostOnWallCallback callback, MediaInfo media, long ownerId) {
		VKParameters params = new VKParameters();
		params.put("message", post.message);
		// Non-positive owner ids, including 0 from postOnWall, leave owner_id out of the request.
		if (ownerId > 0) {
			params.put("owner_id", ownerId);
		}
		// An empty string, when there is no usable photo and no link, leaves the attachments
		// parameter out.
		final String attachmentsString = getAttachmentsParameter(post, media);
		if (attachmentsString.length() > 0) {
			params.put("attachments", attachmentsString);
		}

		VKRequest request = VKApi.wall().post(params);
		request.useSystemLanguage = true;
		VKRequestListener listener = new VKRequestListener() {
			@Override
			public void onComplete(VKResponse vkResponse) {
				try {
					// The post object is changed in place, getting its id and social id before the
					// callback and the tracker see it.
					long postId = vkResponse.json.getJSONObject("response").getLong("post_id");
					post.setId(String.valueOf(postId));
					post.setSocialId(VKONTAKTE);
					callback.onSuccess(MCSVKontakte.this, post);
					MCSocialTracker.instance().trackPost(MCSVKontakte.this, post);
				} catch (JSONException ex) {
					callback.onError(MCSVKontakte.this,
						new MCSocialException("Неожиданный ответ от сервера", ex));
				}
			}

			@Override
			public void onError(VKError vkError) {
				callback.onError(MCSVKontakte.this, MCSocialException.fromVKontakte(vkError));
			}
		};

		executeRequestUiIfNeeded(request, listener);
	}

	@Override
	public void joinGroup(final String groupId, final MCSOperationCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeCustom(new Runnable() {
				@Override
				public void run() {
					callback.onError(new MCSNotLoggedInException());
				}
			});
		} else {
			VKParameters params = new VKParameters();
			params.put("group_id", groupId);
			VKRequest request = VKApi.groups().join(params);
			request.useSystemLanguage = true;
			VKRequestListener listener = new VKRequestListener() {
				@Override
				public void onComplete(VKResponse response) {
					// Success requires a response value of exactly 1. Any other value becomes the
					// error code of an MCSocialException.
					if (!response.json.has("error")) {
						try {
							int res = response.json.getInt("response");
							if (res == 1) {
								callback.onSuccess();
							} else {
								callback.onError(new MCSocialException(res, "Can not join group"));
							}
						} catch (JSONException e) {
							callback.onError(new MCSocialException("Неожиданный ответ от сервера", e));
						}
					} else {
						try {
							int error = (int) response.json.getJSONObject("error").getLong("error_code");
							callback.onError(new MCSocialException(error, "Can not join group"));
						} catch (JSONException e) {
							callback.onError(new MCSocialException("Неожиданный ответ от сервера", e));
						}
					}
				}

				@Override
				public void onError(VKError vkError) {
					callback.onError(MCSocialException.fromVKontakte(vkError));
				}
			};
			executeRequestUiIfNeeded(request, listener);
		}
	}

	@Override
	public void leaveGroup(final String groupId, final MCSOperationCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeCustom(new Runnable() {
				@Override
				public void run() {
					callback.onError(new MCSNotLoggedInException());
				}
			});
		} else {
			VKParameters params = new VKParameters();
			params.put("group_id", groupId);
			VKRequest request = VKApi.groups().leave(params);
			request.useSystemLanguage = true;
			VKRequestListener listener = new VKRequestListener() {
				@Override
				public void onComplete(VKResponse response) {
					if (!response.json.has("error")) {
						try {
							int res = response.json.getInt("response");
							if (res == 1) {
								callback.onSuccess();
							} else {
								callback.onError(new MCSocialException(res, "Can not join group"));
							}
						} catch (JSONException e) {
							callback.onError(new MCSocialException("Неожиданный ответ от сервера", e));
						}
					} else {
						try {
							int error = (int) response.json.getJSONObject("error").getLong("error_code");
							callback.onError(new MCSocialException(error, "Can not join group"));
						} catch (JSONException e) {
							callback.onError(new MCSocialException("Неожиданный ответ от сервера", e));
						}
					}
				}

				@Override
				public void onError(VKError vkError) {
					callback.onError(MCSocialException.fromVKontakte(vkError));
				}
			};
			executeRequestUiIfNeeded(request, listener);
		}
	}

	@Override
	public void isGroupMember(final String groupId, final MCSGroupMemberCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeCustom(new Runnable() {
				@Override
				public void run() {
					callback.onError(new MCSNotLoggedInException());
				}
			});
		} else {
			VKParameters params = new VKParameters();
			params.put("group_id", groupId);
			// Membership is checked for the logged-in user's id, which isLoggedIn has just
			// refreshed.
			params.put("user_id", mAccessToken.userId);
			VKRequest request = VKApi.groups().isMember(params);
			request.useSystemLanguage = true;
			VKRequestListener listener = new VKRequestListener() {
				@Override
				public void onComplete(VKResponse response) {
					if (!response.json.has("error")) {
						try {
							int res = response.json.getInt("response");
							// Any response other than 1 counts as not a member.
							boolean isMember = (res == 1);
							callback.onSuccess(isMember);
						} catch (JSONException e) {
							callback.onError(new MCSocialException("Неожиданный ответ от сервера", e));
						}
					} else {
						try {
							int error = (int) response.json.getJSONObject("error").getLong("error_code");
							callback.onError(new MCSocialException(error, "Can not join group"));
						} catch (JSONException e) {
							callback.onError(new MCSocialException("Неожиданный ответ от сервера", e));
						}
					}
				}

				@Override
				public void onError(VKError vkError) {
					callback.onError(MCSocialException.fromVKontakte(vkError));
				}
			};

			executeRequestUiIfNeeded(request, listener);
		}
	}

	private String getAttachmentsParameter(MCSPost post, MediaInfo media) {
		String result = "";
		String comma = "";
		if (media != null) {
			// Both ids must be positive. For example, owner 12 and media 34 give "photo12_34", and
			// with a link the result is "photo12_34,<link>". With no photo, the link stands alone
			// without a leading comma.
			if (media.ownerId > 0 && media.mediaId > 0) {
				result += String.format("photo%d_%d", media.ownerId, media.mediaId);
				comma = ",";
			}
		}

		if (post.link != null && post.link.length() > 0) {
			result += comma + post.link;
		}

		return result;
	}

	private void uploadWallImageAndPost(final MCSPost post, final PostOnWallCallback callback, final long ownerId) {
		MCSThreadUtil.invokeInBackground(new Runnable() {
			@Override
			public void run() {
				// Built and executed on a background thread. The upload always targets the
				// logged-in user's id with group 0, and ownerId reaches only the later wall.post.
				VKRequest request = VKApi.uploadWallPhotoRequest(
					new VKUploadImage(post.image, new VKImageParameters()),
					Long.parseLong(mAccessToken.userId),
					0);

				request.useSystemLanguage = true;
				request.executeWithListener(new VKRequestListener() {
					@Override
					public void onComplete(VKResponse vkResponse) {
						// Only the first photo of the parsed upload result is attached.
						VKApiPhoto photo = ((VKPhotoArray) vkResponse.parsedModel).get(0);
						MediaInfo media = new MediaInfo(photo);

						// Called from the SDK callback; postOnWallInternal goes through
						// executeRequestUiIfNeeded, which moves the post request to the main
						// thread if needed.
						postOnWallInternal(post, callback, media, ownerId);
					}

					@Override
					public void onError(VKError vkError) {
						callback.onError(MCSVKontakte.this, MCSocialException.fromVKontakte(vkError));
					}
				});
			}
		});
	}

	private void executeRequestUiIfNeeded(final VKRequest request, final VKRequestListener listener) {
		// On the main thread the request starts at once. Otherwise it is posted through mUiThread,
		// so every request passed here starts on the main thread.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			request.executeWithListener(listener);
		} else {
			mUiThread.invokeCustom(new Runnable() {
				@Override
				public void run() {
					request.executeWithListener(listener);
				}
			});
		}
	}

	/**
	 * Package-private; true once any non-zero app id has been configured.
	 */
	static boolean isEnabled() {
		return APP_ID != 0;
	}

	/**
	 * Reads VK settings from the config element named by getSdkName. Only the AppId attribute is
	 * used; other attributes are ignored.
	 */
	final static class ExternalSDK implements MCSConfig.ExternalSDK {
		@Override
		public void readSettings(XmlPullParser xpp) throws XmlPullParserException, IOException {
			final String tagName = getSdkName();
			xpp.require(XmlPullParser.START_TAG, null, tagName);
			int attrCount = xpp.getAttributeCount();
			for (int i = 0; i < attrCount; ++i) {
				String name = xpp.getAttributeName(i);
				String val = xpp.getAttributeValue(i);
				if ("AppId".equals(name)) {
					// A non-numeric AppId makes Integer.valueOf throw NumberFormatException out of
					// readSettings.
					APP_ID = Integer.valueOf(val);
					MCSLog.i("Init VK");
				}
			}
			// The element must have no child elements: if the next tag is not the matching end
			// tag, require throws XmlPullParserException.
			xpp.nextTag();
			xpp.require(XmlPullParser.END_TAG, null, tagName);
		}

		@Override
		public String getSdkName() {
			return "VKontakte";
		}
	}
}
