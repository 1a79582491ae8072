/*
 * Logs in to Odnoklassniki through a web dialog and calls its REST API for the current user,
 * friends, user profiles and wall posts. The app id and keys come from the XML settings read by
 * ExternalSDK, and instance() returns null until all three are non-empty. A successful login
 * stores the access token and its expiry in private SharedPreferences, and every API call goes
 * through getApiUrl, then execute, which signs the URL, sends it on a background thread and passes
 * the parsed JSON to an Operation. Results reach the caller's callbacks through mUiThread, and
 * several successes are also reported to MCSocialTracker.
 */
package com.my.mcsocial;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.CookieManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Одноклассники: вход через OAuth (implicit flow) в WebView, REST API https://api.ok.ru/fb.do.
 * Подпись запроса: sig = md5(параметры без access_token, отсортированные по имени, в виде "k=v"
 * + md5(access_token + SecretKey)).
 */
public class MCSOdnoklassniki extends MCSocial
{
    /**
     * Upper bound of ids sent in one users.getInfo request; getUsers splits longer lists into
     * chunks of this size.
     */
    private static final int USERS_MAX_COUNT = 100;
    private static final String API_URL = "https://api.ok.ru/fb.do";
    private static final String AUTH_DOMAIN = "https://connect.ok.ru";
    private static final String AUTHORIZE_URL = AUTH_DOMAIN + "/oauth/authorize";
    private static final String USER_FIELDS =
            "uid,first_name,last_name,name,gender,birthday,location,pic50x50,pic128x128,pic640x480";

    /**
     * The token and its expiry persist across restarts under these keys; logout() clears the whole
     * file.
     */
    private static final String PREFERENCE_NAME = "my.com.mcsocial.authinfo.odnoklassniki";
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_EXPIRATION_DATE = "expiration_date";

    private static String APP_ID;
    private static String APP_KEY;
    private static String SECRET_KEY;

    private final Context mContext;
    private final MCSUiThreadHelper mUiThread;

    /**
     * An empty string means no session; it is never null because the constructor reads it with an
     * empty default.
     */
    private String mAccessToken;
    /**
     * Expiry in Unix seconds, where 0 means the token has no known expiry and counts as valid.
     */
    private long mExpirationDate;
    private static MCSOdnoklassniki mInstance;

    public static synchronized MCSOdnoklassniki instance()
    {
        // Stays null while the settings lack any of the three keys, and a later call creates the
        // instance once they are read.
        if (mInstance == null && isEnabled())
        {
            mInstance = new MCSOdnoklassniki();
        }
        return mInstance;
    }

    private MCSOdnoklassniki()
    {
        mContext = getAppContext();
        mUiThread = new MCSUiThreadHelper(mContext, this);

        // Restores a saved session so isLoggedIn() can be true without showing the login dialog
        // again.
        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        mAccessToken = pref.getString(PREF_ACCESS_TOKEN, "");
        mExpirationDate = pref.getLong(PREF_EXPIRATION_DATE, 0);
    }

    @Override
    public MCSAuthInfo getAuthInfo()
    {
        // The session secret is derived from the current token, so the returned info belongs to
        // this login only.
        return isLoggedIn() ? new MCSAuthInfo(socialId(), mAccessToken, sessionSecretKey(), mExpirationDate) : null;
    }

    @Override
    public int socialId()
    {
        return ODNOKLASSNIKI;
    }

    @Override
    public void login(final MCSocial.LoginCallback callback)
    {
        // An existing valid session succeeds synchronously on the calling thread without showing
        // any UI.
        if (isLoggedIn())
        {
            callback.onSuccess(this);
        }
        else
        {
            // The dialog needs the current activity as its context; its result comes back through
            // onLoginResult.
            new LoginDialog(MCSLifecycle.currentActivity(), callback).show();
        }
    }

    @Override
    public void logout()
    {
        mAccessToken = "";
        mExpirationDate = 0;
        // commit() writes synchronously, so the cleared session is on disk when logout() returns.
        mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().clear().commit();

        // Куки страницы входа, чтобы следующий вход не прошёл молча под тем же пользователем
        CookieManager cookies = CookieManager.getInstance();
        // The WebView cookies for the auth domain are listed and each one is set to an empty value
        // under the same name.
        String saved = cookies.getCookie(AUTH_DOMAIN);
        for (String cookie : saved != null ? saved.split(";") : new String[0])
        {
            // For a cookie string like "a=1; b=2" this sets "a=" and then "b=", taking the name
            // before the first '='.
            cookies.setCookie(AUTH_DOMAIN, cookie.split("=")[0].trim() + "=");
        }
    }

    @Override
    public boolean isLoggedIn()
    {
        // For example, with an expiry of 1,003,600 the session is valid while the current time in
        // seconds is below 1,003,600.
        return mAccessToken.length() > 0 &&
               (mExpirationDate == 0 || mExpirationDate > System.currentTimeMillis() / 1000L);
    }

    @Override
    public void getCurrentUser(final MCSocial.UserCallback callback)
    {
        if (!isLoggedIn())
        {
            mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
            return;
        }
        // The response is expected to be a single JSON object with the requested fields.
        execute(getApiUrl("users.getCurrentUser").addParam("fields", USER_FIELDS), new Operation()
        {
            @Override
            public void onSuccess(Object response)
            {
                MCSUser user = new User((JSONObject) response);
                mUiThread.invokeUserSuccess(callback, user);

                // The tracker is told only after the callback has been scheduled, and only on
                // success.
                MCSocialTracker.instance().sendUserInfo(MCSOdnoklassniki.this, user);
            }

            @Override
            public void onError(MCSocialException ex)
            {
                mUiThread.invokeUserError(callback, ex);
            }
        });
    }

    @Override
    public void getFriendsIds(final MCSocial.UserIdsCallback callback)
    {
        if (!isLoggedIn())
        {
            mUiThread.invokeUserIdsError(callback, new MCSNotLoggedInException());
            return;
        }
        execute(getApiUrl("friends.get"), new Operation()
        {
            @Override
            public void onSuccess(Object response) throws JSONException
            {
                // friends.get answers with a plain array of user ids as strings; an empty array
                // gives an empty list.
                JSONArray array = (JSONArray) response;
                List<String> ids = new ArrayList<String>(array.length());
                for (int i = 0; i < array.length(); ++i)
                {
                    ids.add(array.getString(i));
                }
                mUiThread.invokeUserIdsSuccess(callback, ids);

                MCSocialTracker.instance().sendFriends(MCSOdnoklassniki.this, ids.size(), null);
            }

            @Override
            public void onError(MCSocialException ex)
            {
                mUiThread.invokeUserIdsError(callback, ex);
            }
        });
    }

    @Override
    public void getUser(final String id, final MCSocial.UserCallback callback)
    {
        if (!isLoggedIn())
        {
            mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
            return;
        }
        execute(getApiUrl("users.getInfo").addParam("uids", id).addParam("fields", USER_FIELDS), new Operation()
        {
            @Override
            public void onSuccess(Object response) throws JSONException
            {
                JSONArray array = (JSONArray) response;
                // Anything but exactly one entry, including an empty array for an unknown id, is
                // reported as not found.
                if (array.length() == 1)
                {
                    mUiThread.invokeUserSuccess(callback, new User(array.getJSONObject(0)));
                }
                else
                {
                    mUiThread.invokeUserError(callback, new MCSNotFoundException("user", id));
                }
            }

            @Override
            public void onError(MCSocialException ex)
            {
                mUiThread.invokeUserError(callback, ex);
            }
        });
    }

    @Override
    public void getUsers(List<String> ids, final MCSocial.UserListCallback callback)
    {
        if (!isLoggedIn())
        {
            mUiThread.invokeUserListError(callback, new MCSNotLoggedInException());
            return;
        }
        List<List<String>> parts = new ArrayList<List<String>>();
        // For 250 ids this makes three sublists of 100, 100 and 50; an empty list makes none and
        // sends no request.
        for (int i = 0; i < ids.size(); i += USERS_MAX_COUNT)
        {
            parts.add(ids.subList(i, Math.min(i + USERS_MAX_COUNT, ids.size())));
        }

        // The buffer is told how many parts to expect and collects each part's users or errors
        // before the callback is reached.
        final MCSUserListBuffer buffer = new MCSUserListBuffer(parts.size(), callback, mUiThread);
        for (List<String> idsPart : parts)
        {
            MCSUrl url = getApiUrl("users.getInfo")
                    .addParam("uids", MCSUtils.listToString(idsPart, ","))
                    .addParam("fields", USER_FIELDS);
            execute(url, new Operation()
            {
                @Override
                public void onSuccess(Object response) throws JSONException
                {
                    JSONArray array = (JSONArray) response;
                    List<MCSUser> users = new ArrayList<MCSUser>(array.length());
                    for (int i = 0; i < array.length(); ++i)
                    {
                        users.add(new User(array.getJSONObject(i)));
                    }
                    buffer.addUsers(users);
                }

                @Override
                public void onError(MCSocialException ex)
                {
                    buffer.onError(ex);
                }
            });
        }
    }

    /**
     * Публикация медиатопика (текст и ссылка) на странице текущего пользователя.
     * Обязательное поле <b>message</b>.
     */
    @Override
    public void postOnWall(final MCSPost post, final MCSocial.PostOnWallCallback callback)
    {
        // The message is checked before the login state, so an empty post fails with incomplete
        // data even when logged out.
        if (post.message == null || post.message.length() == 0)
        {
            mUiThread.invokePostError(
                    callback, new MCSIncompleteDataException(MCSPost.class.getSimpleName(), "message"));
            return;
        }
        if (!isLoggedIn())
        {
            mUiThread.invokePostError(callback, new MCSNotLoggedInException());
            return;
        }
        // Builds the attachment JSON by hand with JSONObject.quote escaping the text; the message
        // "hi" without a link gives {"media":[{"type":"text","text":"hi"}]}, and a link adds a
        // second media entry.
        String attachment = "{\"media\":[{\"type\":\"text\",\"text\":" + JSONObject.quote(post.message) + "}" +
                (post.link != null ? ",{\"type\":\"link\",\"url\":" + JSONObject.quote(post.link) + "}" : "") + "]}";

        execute(getApiUrl("mediatopic.post").addParam("type", "USER").addParam("attachment", attachment), new Operation()
        {
            @Override
            public void onSuccess(Object response)
            {
                // The API returns the new topic id as a bare value, which becomes the post's id as
                // text.
                post.setId(String.valueOf(response));
                post.setSocialId(ODNOKLASSNIKI);
                mUiThread.invokePostSuccess(callback, post);

                MCSocialTracker.instance().trackPost(MCSOdnoklassniki.this, post);
            }

            @Override
            public void onError(MCSocialException ex)
            {
                mUiThread.invokePostError(callback, ex);
            }
        });
    }

    @Override
    public void postOnWallDialog(MCSPost post, MCSocial.PostOnWallCallback callback)
    {
        MCSLog.w("MCSOdnoklassniki.postOnWallDialog does nothing!");
    }

    /**
     * API Одноклассников не публикует на странице другого пользователя.
     */
    @Override
    public void postOnUserWall(MCSPost post, String userId, MCSocial.PostOnWallCallback callback)
    {
        MCSLog.w("MCSOdnoklassniki.postOnUserWall does nothing!");
    }

    @Override
    public void joinGroup(String groupId, MCSocial.MCSOperationCallback callback)
    {
    }

    @Override
    public void leaveGroup(String groupId, MCSocial.MCSOperationCallback callback)
    {
    }

    @Override
    public void isGroupMember(String groupId, MCSocial.MCSGroupMemberCallback callback)
    {
    }

    @Override
    public void sendInvite(MCSInvite invite, MCSocial.InviteCallback callback)
    {
        MCSLog.w("MCSOdnoklassniki.sendInvite does nothing!");
    }

    @Override
    public void sendGameRequest(MCSInvite invite, MCSocial.InviteCallback callback)
    {
        MCSLog.w("MCSOdnoklassniki.sendGameRequest does nothing!");
    }

    @Override
    public void sendGift(MCSGift gift, MCSocial.GiftCallback callback)
    {
        MCSLog.w("MCSOdnoklassniki.sendGift does nothing!");
    }

    @Override
    public void checkGifts(MCSocial.GiftCheckCallback callback)
    {
        MCSLog.w("MCSOdnoklassniki.checkGift does nothing!");
    }


    //-----------------------------------------------------------------
    // ВНУТРЕННИЕ МЕТОДЫ
    //-----------------------------------------------------------------
    private void onLoginResult(String successUrl, MCSocialException error, MCSocial.LoginCallback callback)
    {
        // A null URL means the dialog ended with an error or was closed; either way the callback's
        // onError is reached below.
        if (successUrl != null)
        {
            // Параметры приходят во фрагменте URL (после '#')
            Uri uri = Uri.parse(successUrl.replace('#', '?'));
            // Replacing '#' with '?' lets the Uri query parser read the fragment parameters.
            String accessToken = uri.getQueryParameter("access_token");
            if (accessToken != null)
            {
                String expiresIn = uri.getQueryParameter("expires_in");
                mAccessToken = accessToken;
                // expires_in is relative; at 1,000,000 seconds with expires_in 3600 the stored
                // expiry is 1,003,600, and a missing value stores 0, meaning no expiry.
                mExpirationDate = expiresIn != null ? System.currentTimeMillis() / 1000L + Long.parseLong(expiresIn) : 0;
                mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                        .putString(PREF_ACCESS_TOKEN, mAccessToken)
                        .putLong(PREF_EXPIRATION_DATE, mExpirationDate)
                        .commit();
                // The session is saved before the callback, so a callback that calls API methods
                // already sees the new token.
                callback.onSuccess(this);

                MCSocialTracker.instance().trackLogin(this);
                return;
            }
            String code = uri.getQueryParameter("error");
            // A missing error code or access_denied is treated as a user cancel; any other code
            // becomes an exception with code -1 and that code as its message.
            error = code == null || "access_denied".equals(code) ? null : new MCSocialException(-1, code);
        }
        callback.onError(this, error != null ? error : new MCSUserCancelException());
    }

    private MCSUrl getApiUrl(String method)
    {
        // Every API call carries these three parameters; execute() adds the signature and the
        // token afterwards.
        return new MCSUrl(API_URL)
                .addParam("application_key", APP_KEY)
                .addParam("format", "json")
                .addParam("method", method);
    }

    private void signUrl(MCSUrl url)
    {
        List<MCSUrl.Parameter> params = url.getAllParams();
        // Parameters are ordered by name, because the signature depends on order.
        Collections.sort(params, (p1, p2) -> p1.name.compareTo(p2.name));

        StringBuilder builder = new StringBuilder();
        for (MCSUrl.Parameter p : params)
        {
            // Pairs are joined with no separator, so application_key=A, format=json and method=m
            // give "application_key=Aformat=jsonmethod=m".
            builder.append(p.name).append("=").append(p.value);
        }

        // The signature is computed before access_token is added, so the token enters it only
        // through the session secret.
        url.addParam("sig", MCSUtils.md5(builder.toString() + sessionSecretKey()));
        url.addParam("access_token", mAccessToken);
    }

    /**
     * Derived from the current token and the app's secret key, so it changes with each new token.
     */
    private String sessionSecretKey()
    {
        return MCSUtils.md5(mAccessToken + SECRET_KEY);
    }

    /**
     * Подписывает и выполняет запрос в фоновом потоке. Ответ (JSONObject, JSONArray или значение)
     * передаётся в operation, ошибка API ({"error_code": ..., "error_msg": ...}) - в onError.
     */
    private void execute(final MCSUrl url, final Operation operation)
    {
        // Signing happens on the calling thread; the URL must not change afterwards, or the
        // signature no longer matches.
        signUrl(url);
        // Both Operation methods are called on this background thread, which is why the operations
        // route results through mUiThread.
        MCSThreadUtil.invokeInBackground(() -> {
            try
            {
                // nextValue yields a JSONObject, JSONArray or plain value, depending on what the
                // API returned.
                Object response = new JSONTokener(MCSHttpRequest.get(url.build())).nextValue();
                // Only an object carrying error_code counts as an API error; any other response is
                // a success.
                JSONObject error = response instanceof JSONObject && ((JSONObject) response).has("error_code")
                        ? (JSONObject) response : null;
                if (error == null)
                {
                    operation.onSuccess(response);
                }
                else if (error.optInt("error_code") == 102) // PARAM_SESSION_EXPIRED
                {
                    // Error 102 ends the local session, so later calls fail fast with
                    // not-logged-in until the user logs in again.
                    logout();
                    operation.onError(new MCSNotLoggedInException());
                }
                else
                {
                    operation.onError(new MCSocialException(error.optInt("error_code"), error.optString("error_msg")));
                }
            }
            catch (Exception ex)
            {
                // Network failures, JSON parse errors and exceptions from onSuccess such as a
                // failed cast all end here as one onError.
                MCSLog.error("Fail to execute Odnoklassniki request", ex);
                operation.onError(new MCSocialException(ex));
            }
        });
    }

    static boolean isEnabled()
    {
        // All three settings must be present and non-empty.
        return APP_ID != null && APP_ID.length() > 0 &&
               APP_KEY != null && APP_KEY.length() > 0 &&
               SECRET_KEY != null && SECRET_KEY.length() > 0;
    }

    private interface Operation
    {
        /**
         * May throw JSONException, which execute() turns into onError.
         */
        void onSuccess(Object response) throws JSONException;

        void onError(MCSocialException ex);
    }

    private static final class User extends MCSUser
    {
        private final String mAvatarSmall;
        private final String mAvatar;
        private final String mAvatarBig;

        /**
         * Fields missing from the JSON become empty strings through optString.
         */
        User(JSONObject json)
        {
            super(MCSocial.ODNOKLASSNIKI);
            setId(json.optString("uid"));

            String firstName = json.optString("first_name");
            String lastName = json.optString("last_name");
            // The display name falls back to first and last name joined by a space when "name" is
            // absent.
            setName("", json.optString("name", firstName + " " + lastName), firstName, lastName, "");
            setGender(json.optString("gender", "unknown"));

            // ГГГГ-ММ-ДД или ММ-ДД
            String[] birthday = json.optString("birthday").split("-");
            // An empty or missing birthday splits into one element and sets no birth date.
            if (birthday.length == 3)
            {
                // The parts are passed in reverse order: "1990-05-21" gives 21, 5, 1990.
                setBirthDate(new MCSDate(Integer.parseInt(birthday[2]), Integer.parseInt(birthday[1]), Integer.parseInt(birthday[0])));
            }
            else if (birthday.length == 2)
            {
                // A birthday without a year, such as "05-21", gives 21 and 5.
                setBirthDate(new MCSDate(Integer.parseInt(birthday[1]), Integer.parseInt(birthday[0])));
            }

            JSONObject location = json.optJSONObject("location");
            if (location != null)
            {
                // The country name is preferred over the country field; with a city the location
                // reads "country, city", otherwise just the country.
                String country = location.optString("countryName", location.optString("country"));
                String city = location.optString("city");
                setLocation(city.length() > 0 ? country + ", " + city : country);
            }

            mAvatarSmall = json.optString("pic50x50");
            mAvatar = json.optString("pic128x128");
            mAvatarBig = json.optString("pic640x480");
        }

        @Override
        public String getAvatarUrl(int width, int height)
        {
            int min = Math.min(width, height);
            // The smaller side picks the picture: 100x40 gives 40, the 50x50 one; 200x100 gives
            // 100, the 128x128 one; anything above 128 gets 640x480.
            return min <= 50 ? mAvatarSmall : min <= 128 ? mAvatar : mAvatarBig;
        }
    }

    private final class LoginDialog extends MCSWebLoginDialog<String>
    {
        LoginDialog(Context context, final MCSocial.LoginCallback callback)
        {
            // The login flow ends when the WebView reaches this callback URL, which must match the
            // redirect_uri sent in loadLoginPage.
            super(context, "okauth://ok" + APP_ID);
            setLoginListener(new Listener<String>()
            {
                @Override
                public void onSuccess(String successUrl)
                {
                    onLoginResult(successUrl, null, callback);
                }

                @Override
                public void onError(MCSocialException ex)
                {
                    onLoginResult(null, ex, callback);
                }
            });
        }

        @Override
        void loadLoginPage()
        {
            // response_type=token requests the token directly in the redirect URL's fragment,
            // which onLoginResult parses.
            mWebView.loadUrl(new MCSUrl(AUTHORIZE_URL)
                    .addParam("client_id", APP_ID)
                    .addParam("scope", "VALUABLE_ACCESS;PUBLISH_TO_STREAM")
                    .addParam("response_type", "token")
                    .addParam("redirect_uri", mCallbackUrl)
                    .addParam("layout", "m")
                    .build());
        }

        @Override
        void onCallbackUrl(String url)
        {
            // The whole callback URL is kept as the result, and parsing it is left to
            // onLoginResult.
            mResult = url;
            dismiss();
        }
    }

    static class ExternalSDK implements MCSConfig.ExternalSDK
    {
        @Override
        public void readSettings(XmlPullParser xpp) throws XmlPullParserException, IOException
        {
            // The tag name must equal getSdkName(), so the settings element is read as
            // <Odnoklassniki AppId=... AppKey=... SecretKey=.../>.
            String tagName = getSdkName();

            xpp.require(XmlPullParser.START_TAG, null, tagName);

            int attrCount = xpp.getAttributeCount();
            for (int i = 0; i < attrCount; ++i)
            {
                String name = xpp.getAttributeName(i);
                String val = xpp.getAttributeValue(i);

                // Unknown attributes are ignored, and a missing one leaves its static field as it
                // was.
                if ("AppId".equals(name))
                {
                    APP_ID = val;
                }
                else if ("AppKey".equals(name))
                {
                    APP_KEY = val;
                }
                else if ("SecretKey".equals(name))
                {
                    SECRET_KEY = val;
                }
            }

            // The element must be empty apart from whitespace; a child element makes the END_TAG
            // check below throw.
            xpp.nextTag();

            xpp.require(XmlPullParser.END_TAG, null, tagName);
        }

        @Override
        public String getSdkName()
        {
            return "Odnoklassniki";
        }
    }
}
