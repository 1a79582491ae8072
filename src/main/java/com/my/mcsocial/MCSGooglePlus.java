/*
 * Adapts Google+ through a Google Play services GoogleApiClient to the MCSocial interface: login
 * and logout, current-user, friend-id and user lookups, and share dialogs for posts and invites.
 * Each call that needs the client is wrapped in a GoogleUIOperation or GoogleBackgroundOperation
 * and added to the shared mQueue, which hands the client to execute or reports through onError or
 * onConnectionFailed. The constructor initialises the queue with a builder for the default
 * account, and login with a named account re-initialises it. Dialog flows register an MCSLifecycle
 * result listener filtered by a request code and unregister it when that code comes back. The
 * mLoggingOut flag links logout to isLoggedInAsync, and several interface methods only log or do
 * nothing.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Obtained only through instance(), since the constructor is private.
 */
public class MCSGooglePlus extends MCSocial {

	//region Constants
	private static final int RESOLUTION_REQUEST = 12354;
	/**
	 * These codes and RESOLUTION_REQUEST must stay distinct, because each result listener reacts
	 * only to its own code and ignores every other activity result.
	 */
	private static final int POST_REQUEST = 12355;
	private static final int INVITE_REQUEST = 12356;
	//endregion


	//region Private fields

	private static MCSGooglePlus mInstance;
	/**
	 * Captured once from getAppContext and used for token requests, the content resolver and the
	 * package name.
	 */
	private final Context mContext;
	/**
	 * Delivers callback results from background runnables, as in getFriendsIds and the empty-list
	 * case of getUsers.
	 */
	private final MCSUiThreadHelper mUiThread;
	/**
	 * Shared by every operation; login(account, ...) may re-initialise it with a builder for a
	 * different account.
	 */
	private final MCSGoogleQueue mQueue;
	/**
	 * Set by logout before its operation is queued and cleared on every logout outcome. It is
	 * volatile because isLoggedInAsync may read it from a different thread than the one that
	 * clears it.
	 */
	private volatile boolean mLoggingOut;
	/**
	 * Filled lazily by isEnabled: null means not yet checked, and a zero-length value means
	 * checked with no app id found.
	 */
	private static String mAppId = null;

	//endregion

	//region Singleton pattern

	synchronized public static MCSGooglePlus instance() {
		// While isEnabled() is false this returns null, so callers must handle null. Once an
		// instance exists it is returned without checking again, and synchronized keeps concurrent
		// first calls from building two instances.
		if (mInstance == null && isEnabled()) {
			mInstance = new MCSGooglePlus();
		}
		return mInstance;
	}

	//endregion

	// region Constructor

	private MCSGooglePlus() {
		mContext = getAppContext();
		mUiThread = new MCSUiThreadHelper(mContext, this);
		mQueue = new MCSGoogleQueue();
		// A null account makes createApiClientBuilder use the default account.
		mQueue.init(createApiClientBuilder(mContext, null));
	}
	@Override
	public MCSAuthInfo getAuthInfo() {
		// The synchronous form always yields null; the token is available only through
		// getAuthInfoAsync.
		return null;
	}

	//endregion

	// region Operations

	@Override
	public int socialId() {
		return GOOGLE_PLUS;
	}

	@Override
	public void login(final LoginCallback callback) {
		// An account is chosen only when exactly one is available. For example, two accounts leave
		// account null, so the queue keeps its current builder.
		String account = null;
		String[] accounts = MCSGoogleAccount.getAvailableAccounts();
		if (accounts.length == 1) {
			account = accounts[0];
		}
		login(account, callback);
	}

	public void login(String account, final LoginCallback callback) {
		// A null or empty account leaves the queue's existing client configuration unchanged.
		if (account != null && account.length() > 0) {
			mQueue.init(createApiClientBuilder(mContext, account));
		}
		mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
			@Override
			public void execute(final GoogleApiClient client) {
				// Reaching execute is treated as a successful login, and the login is tracked
				// after the callback runs.
				callback.onSuccess(MCSGooglePlus.this);
				MCSocialTracker.instance().trackLogin(MCSGooglePlus.this);
			}
			@Override
			public void onError(MCSocialException error) {
				callback.onError(MCSGooglePlus.this, error);
			}
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// When the failure has a resolution, the resolution activity is started first. If
				// sending it fails, the error is reported and no listener is registered.
				if (result.hasResolution()) {
					try {
						Activity activity = MCSLifecycle.currentActivity();
						result.startResolutionForResult(activity, RESOLUTION_REQUEST);
					} catch (IntentSender.SendIntentException e) {
						callback.onError(MCSGooglePlus.this, new MCSocialException(e));
						return;
					}
					MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
						@Override
						public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
							// Only RESOLUTION_REQUEST results are handled, and the listener
							// removes itself on the first one. Success is reported from the result
							// code alone, without running another queued operation.
							if (requestCode == RESOLUTION_REQUEST) {
								MCSLifecycle.unregisterResultListener(this);
								if (resultCode == Activity.RESULT_OK) {
									callback.onSuccess(MCSGooglePlus.this);
									MCSocialTracker.instance()
											.trackLogin(MCSGooglePlus.this);
								} else {
									// User canceled login or result code was != RESULT_OK
									callback.onError(MCSGooglePlus.this, new MCSUserCancelException());
								}
							}
						}
					});
				} else {
					callback.onError(MCSGooglePlus.instance(), new MCSGoogleConnectionException(result));
				}
			}
		});
	}

	@Override
	public void logout() {
		// Set before queuing so that isLoggedInAsync answers false at once while this operation is
		// still waiting.
		mLoggingOut = true;
		mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
			@Override
			public void execute(final GoogleApiClient client) {
				// The queue is stopped before the account is cleared and access revoked. The
				// client is disconnected and the flag reset only inside the revoke result
				// callback, after the revoke finishes.
				mQueue.stop();
				Plus.AccountApi.clearDefaultAccount(client);
				Plus.AccountApi.revokeAccessAndDisconnect(client).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(final Status status) {
						if (status.isSuccess()) {
							MCSLog.i("Successfully logout from Google+");
						}
						else {
							MCSLog.error("Fail to logout from Google+");
						}
						// Disconnects whether or not the revoke succeeded.
						client.disconnect();
						mLoggingOut = false;
					}
				});
			}
			@Override
			public void onError(MCSocialException error) {
				MCSLog.error("Fail to logout from Google+", error);
				mLoggingOut = false;
			}
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// A connection failure during logout is treated as already being logged out.
				MCSLog.i("Already logged out from Google+");
				mLoggingOut = false;
			}
		});
	}

	@Override
	public boolean isLoggedIn() {
		// Always false, whatever the client state; isLoggedInAsync performs the real check.
		return false;
	}

	@Override
	public void getCurrentUser(final UserCallback callback) {
		mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
			@Override
			public void execute(final GoogleApiClient client) {
				// Synchronous read from the client; a null person is reported as an
				// MCSocialException with code -1.
				Person person = Plus.PeopleApi.getCurrentPerson(client);
				if (person != null) {
					final MCSUser user = MCSGooglePlusUser.fromPerson(person);
					callback.onSuccess(MCSGooglePlus.this, user);
					MCSocialTracker.instance().sendUserInfo(MCSGooglePlus.this, user);
				} else {
					callback.onError(MCSGooglePlus.this, new MCSocialException(-1, "Не удалось получить текущего пользователя"));
				}
			}
			@Override
			public void onError(MCSocialException error) {
				callback.onError(MCSGooglePlus.this, error);
			}
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// SIGN_IN_REQUIRED and RESOLUTION_REQUIRED become MCSNotLoggedInException, and any
				// other code is wrapped with its ConnectionResult. The later operations map
				// connection failures the same way.
				if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
					callback.onError(MCSGooglePlus.this, new MCSNotLoggedInException());
				}
				else {
					callback.onError(MCSGooglePlus.this, new MCSGoogleConnectionException(result));
				}
			}
		});
	}

	@Override
	public void getFriendsIds(final UserIdsCallback callback) {
		mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
			@Override
			public void execute(final GoogleApiClient client) {
				// GoogleAuthUtil.getToken blocks, so the token fetch and HTTP request run in the
				// background. Results go back through mUiThread.
				MCSThreadUtil.invokeInBackground(new Runnable() {
					@Override
					public void run() {
						try {
							String accessToken = GoogleAuthUtil.getToken(
									mContext,
									Plus.AccountApi.getAccountName(client),
									"oauth2:https://www.googleapis.com/auth/plus.login");
							// fields=items/id limits the response to person ids. For example,
							// {"items":[{"id":"1"},{"id":"2"}]} yields ["1","2"], and the tracker
							// is sent a count of 2.
							MCSUrl url = new MCSUrl("https://www.googleapis.com/plus/v1/people/me/people/visible").addParam("access_token", accessToken).addParam("fields", "items/id");
							String response = MCSHttpRequest.get(url.build());
							// A response without "items" throws a JSON exception, which the
							// generic catch turns into an MCSocialException.
							JSONArray items = new JSONObject(response).getJSONArray("items");
							List<String> ids = new ArrayList<String>(items.length());
							for (int i = 0; i < items.length(); i++) {
								String id = items.getJSONObject(i).getString("id");
								ids.add(id);
							}
							mUiThread.invokeUserIdsSuccess(callback, ids);
							MCSocialTracker.instance().sendFriends(MCSGooglePlus.this, ids.size(), null);
						} catch (UserRecoverableAuthException ex) {
							mUiThread.invokeUserIdsError(callback, new MCSNotLoggedInException());
						} catch (Exception ex) {
							mUiThread.invokeUserIdsError(callback, new MCSocialException(ex));
						}
					}
				});
			}
			@Override
			public void onError(MCSocialException error) {
				// Unlike the other operations, the queue error is wrapped again in a new
				// MCSocialException.
				callback.onError(MCSGooglePlus.this, new MCSocialException(error));
			}
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
					callback.onError(MCSGooglePlus.this, new MCSNotLoggedInException());
				}
				else {
					callback.onError(MCSGooglePlus.this, new MCSGoogleConnectionException(result));
				}
			}
		});
	}

	@Override
	public void getUser(final String id, final UserCallback callback) {
		// Delegates with a one-element list. Zero results and more than one result are both
		// reported as MCSNotFoundException.
		getUsers(Arrays.asList(id), new UserListCallback() {
			@Override
			public void onSuccess(MCSocial social, List<MCSUser> users) {
				if (users.size() == 1) {
					callback.onSuccess(social, users.get(0));
				} else {
					// Ожидался ровно один пользователь
					callback.onError(social, new MCSNotFoundException("user", id));
				}
			}
			@Override
			public void onError(MCSocial social, MCSocialException error) {
				callback.onError(social, error);
			}
		});
	}

	@Override
	public void getUsers(final List<String> ids, final UserListCallback callback) {
		// A null or empty list returns an empty result through mUiThread and never touches the
		// queue.
		if (ids == null || ids.size() == 0) {
			mUiThread.invokeUserListSuccess(callback, new ArrayList<MCSUser>(0));
			return;
		}
		mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
			@Override
			public void execute(final GoogleApiClient client) {
				// Loads asynchronously; the conversion happens in the result callback.
				Plus.PeopleApi.load(client, ids).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
					@Override
					public void onResult(final People.LoadPeopleResult result) {
						// Every person is converted before the buffer is closed. The finally block
						// closes it even if fromPerson throws, and a null buffer becomes an error
						// with code -1.
						PersonBuffer persons = result.getPersonBuffer();
						if (persons != null) {
							List<MCSUser> users = new ArrayList<MCSUser>(persons.getCount());
							try {
								for (int i = 0; i < persons.getCount(); i++) {
									users.add(MCSGooglePlusUser.fromPerson(persons.get(i)));
								}
							} finally {
								persons.close();
							}
							callback.onSuccess(MCSGooglePlus.this, users);
						} else {
							callback.onError(MCSGooglePlus.this, new MCSocialException(-1, "Сервер вернул неожиданный результат"));
						}
					}
				});
			}
			@Override
			public void onError(MCSocialException error) {
				callback.onError(MCSGooglePlus.this, error);
			}
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
					callback.onError(MCSGooglePlus.this, new MCSNotLoggedInException());
				}
				else {
					callback.onError(MCSGooglePlus.this, new MCSGoogleConnectionException(result));
				}
			}
		});
	}


	/**
	 * Для Google+ поддерживается только вызов диалога
	 */
	@Override
	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		// Only logs a warning, and the callback is never invoked.
		MCSLog.w("MCSGooglePlus.postOnWall does nothing!");
	}

	/**
	 * A null userId means the share dialog is built without recipients.
	 */
	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		// Диалог публикации без указания получателя
		postOnUserWall(post, null, callback);
	}

	@Override
	public void postOnUserWall(final MCSPost post, final String userId, final PostOnWallCallback callback) {
		mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
			@Override
			public void execute(final GoogleApiClient client) {
				// The type defaults to text/plain and is replaced by the stored image's MIME type
				// when an image file is written.
				final Activity activity = MCSLifecycle.currentActivity();
				final PlusShare.Builder builder = new PlusShare.Builder(activity);
				builder.setType("text/plain");
				if (post.message != null) {
					builder.setText(post.message);
				}
				if (userId != null && userId.length() > 0) {
					// The recipient is built from the id with a placeholder display name "_", and
					// the current person is passed as the sender.
					builder.setRecipients(Plus.PeopleApi.getCurrentPerson(client), Arrays.asList(PlusShare.createPerson(userId, "_")));
				}
				// Writing the file and querying MediaStore run in the background, and
				// startPostActivity is called from that runnable. When an image is present,
				// post.link is not applied.
				if (post.image != null) {
					MCSThreadUtil.invokeInBackground(new Runnable() {
						@Override
						public void run() {
							final File file = bitmapToFile(post.image);
							// If the bitmap could not be saved, the dialog still opens with only
							// the text.
							if (file != null) {
								Uri bmUri = getImageContentUri(mContext, file);
								String mimeType = mContext.getContentResolver().getType(bmUri);
								builder.setType(mimeType);
								builder.addStream(bmUri);
							}
							startPostActivity(post, activity, callback, builder.getIntent(), file);
						}
					});
				} else {
					// The link is used only on the path without an image.
					if (post.link != null) {
						builder.setContentUrl(Uri.parse(post.link));
					}
					startPostActivity(post, activity, callback, builder.getIntent(), null);
				}
			}
			@Override
			public void onError(MCSocialException error) {
				callback.onError(MCSGooglePlus.this, error);
			}
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
					callback.onError(MCSGooglePlus.this, new MCSNotLoggedInException());
				}
				else {
					callback.onError(MCSGooglePlus.this, new MCSGoogleConnectionException(result));
				}
			}
		});
	}

	/**
	 * Операция не поддерживается для Google+
	 */
	@Override
	public void joinGroup(String id, MCSOperationCallback callback) {
	}

	/**
	 * Операция не поддерживается для Google+
	 */
	@Override
	public void leaveGroup(String id, MCSOperationCallback callback) {
	}

	/**
	 * Операция не поддерживается для Google+
	 */
	@Override
	public void isGroupMember(String id, MCSGroupMemberCallback callback) {
	}

	@Override
	public void sendInvite(final MCSInvite invite, final InviteCallback callback) {
		mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
			@Override
			public void execute(final GoogleApiClient client) {
				final Activity activity = MCSLifecycle.currentActivity();
				PlusShare.Builder builder = new PlusShare.Builder(activity);
				// invite.data supplies both the JOIN_ME call-to-action target and the content URL.
				builder.addCallToAction("JOIN_ME", Uri.parse(invite.data), "");
				builder.setContentUrl(Uri.parse(invite.data));

				if (invite.message != null) {
					builder.setText(invite.message);
				}
				// Each invitee gets the placeholder display name "_". The requested ids are
				// recorded on the invite before the dialog returns any result.
				if (invite.userIdsToInvite() != null) {
					List<Person> persons = new ArrayList<Person>(invite.userIdsToInvite().size());
					for (String id : invite.userIdsToInvite()) {
						persons.add(PlusShare.createPerson(id, "_"));
					}
					builder.setRecipients(Plus.PeopleApi.getCurrentPerson(client), persons);
					invite.setInvitedUserIds(invite.userIdsToInvite());
				}
				startInviteActivity(invite, activity, callback, builder.getIntent());
			}
			@Override
			public void onError(MCSocialException error) {
				callback.onError(MCSGooglePlus.this, error);
			}
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
					callback.onError(MCSGooglePlus.this, new MCSNotLoggedInException());
				}
				else {
					callback.onError(MCSGooglePlus.this, new MCSGoogleConnectionException(result));
				}
			}
		});
	}

	/**
	 * Операция не поддерживается для Google+
	 */
	@Override
	public void sendGameRequest(MCSInvite invite, InviteCallback callback) {
		// Only logs a warning, and the callback is never invoked.
		MCSLog.w("MCSGooglePlus.sendGameRequest does nothing!");
	}

	/**
	 * Заглушка для метода не поддерживаемого Google+
	 */
	@Override
	public void sendGift(final MCSGift gift, final GiftCallback callback) {
		// Only logs a warning, and the callback is never invoked.
		MCSLog.w("MCSGooglePlus.sendGift does nothing!");
	}

	/**
	 * Заглушка для метода не поддерживаемого Google+
	 */
	@Override
	public void checkGifts(GiftCheckCallback callback) {
		// Only logs a warning, and the callback is never invoked.
		MCSLog.w("MCSGooglePlus.checkGift does nothing!");
	}

	// endregion

	//region Additional API
	public interface IsLoggedInCallback {
		void onResult(boolean loggedIn);
	}

	public void isLoggedInAsync(final IsLoggedInCallback callback) {
		// While a logout is pending, false is delivered through mUiThread without queuing
		// anything.
		if (mLoggingOut) {
			mUiThread.invokeCustom(new Runnable() {
				@Override
				public void run() {
					callback.onResult(false);
				}
			});
			return;
		}
		mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
			@Override
			public void execute(final GoogleApiClient client) {
				// A non-null account name counts as logged in. Errors and connection failures both
				// report false.
				String email = Plus.AccountApi.getAccountName(client);
				callback.onResult(email != null);
			}
			@Override
			public void onError(MCSocialException error) {
				callback.onResult(false);
			}
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				callback.onResult(false);
			}
		});
	}

	public interface GetAuthInfoCallback {
		void onResult(MCSAuthInfo authInfo);
	}

	/**
	 * Важно: операция выполняется в фоновом потоке
	 */
	public void getAuthInfoAsync(final GetAuthInfoCallback callback) {
		// Each outcome reports through the callback: a failed token fetch, a queue error and a
		// connection failure all give null.
		mQueue.add(new MCSGoogleQueue.GoogleBackgroundOperation() {
			@Override
			public void execute(final GoogleApiClient client, final Handler mainHandler) {
				try {
					// Requests the plus.login scope for the client's current account name.
					final String accessToken = GoogleAuthUtil.getToken(
							mContext,
							Plus.AccountApi.getAccountName(client),
							"oauth2:https://www.googleapis.com/auth/plus.login");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Only the social id and access token are filled in; the third
							// argument is null and the numeric field is 0.
							callback.onResult(new MCSAuthInfo(MCSGooglePlus.this.socialId(), accessToken, null, 0L));
						}
					});
				} catch (Exception ex) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResult(null);
						}
					});
				}
			}
			@Override
			public void onError(MCSocialException error) {
				callback.onResult(null);
			}
			@Override
			public void onConnectionFailed(final ConnectionResult result) {
				callback.onResult(null);
			}
		});
	}

	public static boolean tryResolveServiceProblem(MCSGoogleConnectionException error) {
		// Only errors flagged as service problems are attempted. The method returns true only when
		// the Play services error intent was sent, and false when there is no intent or sending
		// was cancelled.
		if (error.isServiceProblem()) {
			PendingIntent pendingIntent = GooglePlayServicesUtil.getErrorPendingIntent(error.connectionResult().getErrorCode(), MCSLifecycle.currentActivity(), 123);
			if (pendingIntent != null) {
				try {
					pendingIntent.send();
					return true;
				} catch (PendingIntent.CanceledException e) {
					MCSLog.error("Fail to resolve Google Play Services problem", e);
				}
			}
		}
		return false;
	}

	public interface IdentificationTokenCallback {
		void onResult(String token);
	}

	public void getIdentificationToken(final String account, final String clientId, final IdentificationTokenCallback tokenCallback) {
		MCSLog.v(String.format("MCSGooglePlus.getIdentificationToken(%s, %s, %s)", account, clientId, tokenCallback));
		// Инициализируем колбэк - он должен вызываться из главного потока
		final MCSGooglePlus.IdentificationTokenCallback callback = new IdentificationTokenCallback() {
			@Override
			public void onResult(final String token) {
				MCSLifecycle.currentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tokenCallback.onResult(token);
					}
				});
			}
		};
		// Этот метод необходимо вызывать из фонового потока
		MCSThreadUtil.invokeInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// For example, clientId "abc" gives the scope "audience:server:client_id:abc".
					// This uses the account argument, not the queue's client, and any exception
					// yields null.
					String scopes = String.format("audience:server:client_id:%s", clientId);
					String serverAuthCode = GoogleAuthUtil.getToken(mContext, account, scopes);
					MCSLog.v("Google+ identification token successfully obtained");
					callback.onResult(serverAuthCode);
				}
				catch (Exception ex) {
					MCSLog.v(String.format("Fail to obtain Google+ identification token: %s", ex));
					callback.onResult(null);
				}
			}
		});
	}

	//endregion

	//region Private methods

	private void startPostActivity(final MCSPost post, final Activity activity, final PostOnWallCallback callback, final Intent postIntent, final File file) {
		// The listener is registered before the activity starts so the POST_REQUEST result cannot
		// arrive unobserved. On either outcome, the temporary image's MediaStore entry is removed.
		MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
				if (requestCode == POST_REQUEST) {
					MCSLifecycle.unregisterResultListener(this);
					if (resultCode == Activity.RESULT_OK) {
						// deleteImage accepts a null file, so the text-only path needs no check.
						deleteImage(activity, file);
						post.setSocialId(GOOGLE_PLUS);
						callback.onSuccess(MCSGooglePlus.this, post);
						MCSocialTracker.instance().trackPost(MCSGooglePlus.this, post);
					} else {
						// User canceled or result code was != RESULT_OK
						deleteImage(activity, file);
						callback.onError(MCSGooglePlus.this, new MCSUserCancelException());
					}
				}
			}
		});
		activity.startActivityForResult(postIntent, POST_REQUEST);
	}

	private void startInviteActivity(final MCSInvite invite, final Activity activity, final InviteCallback callback, final Intent inviteIntent) {
		// Same pattern as startPostActivity: register first, react only to INVITE_REQUEST, then
		// remove the listener.
		MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
				if (requestCode == INVITE_REQUEST) {
					MCSLifecycle.unregisterResultListener(this);
					if (resultCode == Activity.RESULT_OK) {
						invite.setSocialId(GOOGLE_PLUS);
						callback.onSuccess(MCSGooglePlus.this, invite);
						MCSocialTracker.instance().trackInvite(MCSGooglePlus.this, invite);
					} else {
						// User canceled or result code was != RESULT_OK
						callback.onError(MCSGooglePlus.this, new MCSUserCancelException());
					}
				}
			}
		});
		activity.startActivityForResult(inviteIntent, INVITE_REQUEST);
	}

	private File bitmapToFile(final Bitmap image) {
		try {
			// Builds a path of the form <external storage>/<package name>/tmp<millis>.png; File
			// joins the parent and the name despite the name's leading slash.
			String path = Environment.getExternalStorageDirectory().getPath() + "/";
			String fileName = "/tmp" + System.currentTimeMillis() + ".png";
			File file = new File((path + mContext.getPackageName()), fileName);
			// Missing parent directories are created. The method returns null if they cannot be
			// created, the file is not writable, or any IOException occurs.
			if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
				file.createNewFile();
				if (file.exists() && file.canWrite()) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
					byte[] bitmapData = bos.toByteArray();

					FileOutputStream fos = new FileOutputStream(file);
					fos.write(bitmapData);
					fos.close();

					return file;
				}
			}
		} catch (IOException ex) {
			MCSLog.error("Fail to save tweet image to temporary file", ex);
		}
		return null;
	}

	private static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		// Looks up an existing MediaStore image row whose DATA column equals the file's absolute
		// path.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{filePath}, null);
		Uri result = null;

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			result = Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				result = context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		// The cursor is closed on both branches, after its id has been read.
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	private static boolean deleteImage(Context context, File imageFile) {
		boolean deleted = false;
		// A null file returns false. Otherwise the result is true when at least one MediaStore row
		// matching the path was removed.
		if (imageFile != null) {
			String filePath = imageFile.getAbsolutePath();
			int rows = context.getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + "=? ",
					new String[]{filePath});
			deleted = (rows > 0);
		}
		return deleted;
	}

	//endregion

	//region Internal methods
	static boolean isEnabled() {
		// The value is set to zero length before the lookup, so a missing key or a
		// NameNotFoundException is cached and not retried. Any value present under the APP_ID key
		// is stored as its string form.
		if (mAppId == null) {
			mAppId = "";
			try {
				Context context = getAppContext();
				PackageManager packageManager = context.getPackageManager();
				if (packageManager != null) {
					ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					if (ai.metaData != null && ai.metaData.containsKey("com.google.android.gms.games.APP_ID")) {
						mAppId = String.valueOf(ai.metaData.get("com.google.android.gms.games.APP_ID"));
					}
				}
			} catch (PackageManager.NameNotFoundException ex) {
				// ignored
			}
		}
		return mAppId.length() > 0;
	}
	private static GoogleApiClient.Builder createApiClientBuilder(Context context, String account) {
		// Adds the Plus API with default options and the plus.login scope. A non-empty account is
		// set by name; otherwise the default account is used.
		Plus.PlusOptions plusOptions = Plus.PlusOptions.builder().build();
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
				.addApi(Plus.API, plusOptions)
				.addScope(Plus.SCOPE_PLUS_LOGIN);

		if (account != null && account.length() > 0) {
			builder.setAccountName(account);
		}
		else {
			builder.useDefaultAccount();
		}
		return builder;
	}


	//endregion
}
