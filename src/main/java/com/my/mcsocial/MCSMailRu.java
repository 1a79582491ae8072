package com.my.mcsocial;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Mail.ru implementation of MCSocial. All API requests are signed and run one at a time through
 * mQueue. Callbacks go through mUiThread.
 */
public class MCSMailRu extends MCSocial
{
    private static final int USERS_MAX_COUNT = 200;
    private static final String API_URL = "https://www.appsmail.ru/platform/api";

    private static String APP_ID;
    private static String PRIVATE_KEY;

    private final Context mContext;
    private final MCSUiThreadHelper mUiThread;
    private final MCSMailRuQueue mQueue;

    private MCSMailRuAuthInfo mAuthInfo;
    private static MCSMailRu mInstance;

    /**
     * Returns null while APP_ID or PRIVATE_KEY is empty. Once created, the instance is kept even
     * if the parameters change later.
     */
    public static synchronized MCSMailRu instance()
    {
        if (mInstance == null && isEnabled())
        {
            mInstance = new MCSMailRu();
        }
        return mInstance;
    }

    private MCSMailRu()
    {
        mContext = getAppContext();

        mUiThread = new MCSUiThreadHelper(mContext, this);
        mAuthInfo = MCSMailRuAuthInfo.load(mContext);

        mQueue = new MCSMailRuQueue();
        // The queue starts here, and later the activity listener starts and stops it as activities
        // come and go.
        mQueue.start();

        MCSLifecycle.registerListener(
            new MCSMailRu.ActivityListener());
    }

    /**
     * Установка параметров приложения
     *
     * @param appId      идентификатор приложения
     * @param privateKey приватный (секретный) ключ
     *                   <p>
     *                   Если идентификатор или ключ не заданы, экземпляр класса не создается.
     */
    public static void setParams(String appId, String privateKey)
    {
        // The private key is never written to the log.
        MCSLog.v("MCSMailRu.setParams('%s', '***')", appId);

        APP_ID = appId;
        PRIVATE_KEY = privateKey;
    }

    //-----------------------------------------------------------------
    // ПУБЛИЧНЫЕ МЕТОДЫ
    //-----------------------------------------------------------------
    @Override
    public MCSAuthInfo getAuthInfo()
    {
        // Returns null when the stored tokens are incomplete.
        return mAuthInfo.isValid() ? new MCSAuthInfo(
                socialId(), mAuthInfo.accessToken(), mAuthInfo.refreshToken(), mAuthInfo.expirationDate()) :
                                     null;
    }

    /**
     * Уникальный идентификатор соцсети
     *
     * @return возвращает <code>4</code>
     */
    @Override
    public int socialId()
    {
        return MAILRU;
    }

    /**
     * Аутентификация пользователя
     *
     * @param callback выполняется после успешной аутентификации или в случае ошибки
     *                 <p>
     *                 Если токен истек, он обновляется; если пользователь не вошел,
     *                 показывается диалог входа
     */
    @Override
    public void login(final MCSocial.LoginCallback callback)
    {
        if (isLoggedIn())
        {
            // expirationDate is in Unix seconds. A token that expires within the next 5 seconds is
            // refreshed rather than reused. With now = 1000, an expiry of 1005 triggers a refresh
            // and 1006 is reused.
            if (mAuthInfo.expirationDate() > (System.currentTimeMillis() / 1000L) + 5L)
            {
                callback.onSuccess(this);
            }
            else
            {
                refreshTokenOnLogin(callback);
            }
        }
        else
        {
            MCSMailRuDialog dialog = new MCSMailRuDialog(MCSLifecycle.currentActivity(), APP_ID);
            dialog.setListener(new MCSMailRuDialog.LoginListener()
            {
                @Override
                public void onSuccess(MCSMailRuAuthInfo authInfo)
                {
                    // The new tokens are saved and installed before the callback runs, so requests
                    // made from inside the callback already see the logged-in state.
                    authInfo.save(mContext);
                    mAuthInfo = authInfo;
                    callback.onSuccess(MCSMailRu.this);

                    MCSocialTracker.instance().trackLogin(MCSMailRu.this);
                }

                @Override
                public void onError(MCSocialException ex)
                {
                    callback.onError(MCSMailRu.this, ex);
                }
            }).show();
        }
    }

    /**
     * Выход из аккаунта пользователя
     */
    @Override
    public void logout()
    {
        // In-memory tokens, stored preferences and the dialog cookie are all cleared. After this
        // isLoggedIn() returns false, and the next login() shows the dialog again.
        mAuthInfo.clear();
        MCSMailRuAuthInfo.clearSaved(mContext);
        MCSMailRuDialog.clearCookie(mContext);
    }

    /**
     * Проверка авторизации пользователя в социальной сети
     *
     * @return <code>true</code> если пользователь вошел в соцсеть, <code>false</code> иначе
     */
    @Override
    public boolean isLoggedIn()
    {
        return mAuthInfo.isValid();
    }

    /**
     * Получение информации о текущем пользователе
     *
     * @param callback выполняется после успешного получения информации о пользователе
     *                 или в случае ошибки
     *                 <p>
     *                 Требует предварительного входа пользователя в аккаунт (см. методы
     *                 {@link #login} и @{@link #isLoggedIn()}). Все запросы будут возвращать
     *                 ошибку пока пользователь не войдет в аккаунт.
     */
    @Override
    public void getCurrentUser(MCSocial.UserCallback callback)
    {
        if (!isLoggedIn())
        {
            mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
        }
        else
        {
            getUser(mAuthInfo.userId(), callback);
        }
    }

    /**
     * Получение списка идентификаторов друзей текущего пользователя
     *
     * @param callback выполняется после успешного получения списка идентификаторов
     *                 друзей или в случае ошибки
     *                 <p>
     *                 Требует предварительного входа пользователя в аккаунт (см. методы
     *                 {@link #login} и @{@link #isLoggedIn()}). Все запросы будут возвращать
     *                 ошибку пока пользователь не войдет в аккаунт.
     */
    @Override
    public void getFriendsIds(final MCSocial.UserIdsCallback callback)
    {
        if (!isLoggedIn())
        {
            mUiThread.invokeUserIdsError(callback, new MCSNotLoggedInException());
        }
        else
        {
            // Failing the login check fails immediately through the callback, without queueing a
            // request.
            mQueue.add(new MCSMailRuQueue.Operation()
            {
                @Override
                public String execute() throws IOException
                {
                    MCSUrl url = getApiUrl("friends.get");
                    url.addParam("ext", "0");
                    signUrl(url);

                    return MCSHttpRequest.get(url.build());
                }

                @Override
                public void onSuccess(JSONObject response) throws JSONException
                {
                    JSONArray array = response.getJSONArray("array");

                    // Ids are returned as strings in the order the API lists them.
                    List<String> ids = new ArrayList<String>(array.length());
                    for (int i = 0; i < array.length(); ++i)
                    {
                        String id = array.getString(i);
                        ids.add(id);
                    }

                    mUiThread.invokeUserIdsSuccess(callback, ids);

                    MCSocialTracker.instance().sendFriends(MCSMailRu.this, ids.size(), null);
                }

                @Override
                public void onError(MCSocialException ex)
                {
                    mUiThread.invokeUserIdsError(callback, ex);
                }
            });
        }
    }

    /**
     * Получение информации об указанном пользователе по его идентификатору
     *
     * @param id       - идентификатор пользователя
     * @param callback выполняется после успешного получения информации о пользователе
     *                 или в случае ошибки
     *                 <p>
     *                 Требует предварительного входа пользователя в аккаунт (см. методы
     *                 {@link #login} и @{@link #isLoggedIn()}). Все запросы будут возвращать
     *                 ошибку пока пользователь не войдет в аккаунт.
     */
    @Override
    public void getUser(final String id, final MCSocial.UserCallback callback)
    {
        if (!isLoggedIn())
        {
            mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
        }
        else
        {
            mQueue.add(new MCSMailRuQueue.Operation()
            {
                @Override
                public String execute() throws IOException
                {
                    MCSUrl url = getApiUrl("users.getInfo");
                    url.addParam("uids", id);
                    signUrl(url);

                    return MCSHttpRequest.get(url.build());
                }

                @Override
                public void onSuccess(JSONObject response) throws JSONException
                {
                    if (response.has("array"))
                    {
                        JSONArray array = response.getJSONArray("array");

                        // Exactly one user is expected for one id. An empty array, or one with
                        // several elements, is reported as not found.
                        if (array.length() == 1)
                        {
                            MCSUser mcsUser = MCSMailRuUser.fromJSON(array.getJSONObject(0));

                            mUiThread.invokeUserSuccess(callback, mcsUser);

                            // Only the logged-in user's own profile is reported to the tracker.
                            if (id.equals(mAuthInfo.userId()))
                                MCSocialTracker.instance().sendUserInfo(MCSMailRu.this, mcsUser);
                        }
                        else
                        {
                            mUiThread.invokeUserError(callback, new MCSNotFoundException("user", id));
                        }
                    }
                    else
                    {
                        MCSocialException ex = MCSocialException.fromMailRu(response);
                        // Error code 204 from the API is turned into a not-found error for this
                        // id. Every other code is passed on unchanged.
                        if (ex.getCode() != 204)
                        {
                            mUiThread.invokeUserError(callback, ex);
                        }
                        else
                        {
                            mUiThread.invokeUserError(callback, new MCSNotFoundException("user", id));
                        }
                    }
                }

                @Override
                public void onError(MCSocialException ex)
                {
                    mUiThread.invokeUserError(callback, ex);
                }
            });
        }
    }

    /**
     * Получение информации о пользователях по списку идентификаторов
     *
     * @param ids      - список идентификаторов пользователей
     * @param callback выполняется после успешного получения информации о пользователях со
     *                 списка или в случае ошибки
     *                 <p>
     *                 Требует предварительного входа пользователя в аккаунт (см. методы
     *                 {@link #login} и @{@link #isLoggedIn()}). Все запросы будут возвращать
     *                 ошибку пока пользователь не войдет в аккаунт.
     */
    @Override
    public void getUsers(List<String> ids, final MCSocial.UserListCallback callback)
    {
        if (!isLoggedIn())
        {
            mUiThread.invokeUserListError(callback, new MCSNotLoggedInException());
        }
        else
        {
            List<List<String>> parts = new ArrayList<List<String>>();
            // Splits ids into chunks of at most USERS_MAX_COUNT, one request each. For example,
            // 450 ids give parts of 200, 200 and 50. An empty list gives no parts and queues no
            // request. The parts are subList views of the caller's list, so that list must not
            // change in size until the queued requests have run.
            for (int i = 0; i < ids.size(); i += USERS_MAX_COUNT)
            {
                parts.add(ids.subList(i, Math.min(i + USERS_MAX_COUNT, ids.size())));
            }

            // The buffer is told how many parts to expect, so it can combine the results of every
            // queued chunk into one callback.
            MCSUserListBuffer buffer = new MCSUserListBuffer(parts.size(), callback, mUiThread);
            for (List<String> idsPart : parts)
            {
                mQueue.add(new UserListPartOperation(idsPart, buffer));
            }
        }
    }

    /**
     * Публикация сообщения на стене текущего пользователя
     *
     * @param post     - сообщение
     * @param callback выполняется после успешной публикации сообщения или в случае ошибки
     *                 <p>
     *                 Параметр <b>post</b> имеет <b>обязательное</b> поле <b>message</b> -
     *                 текст сообщения
     *                 <p>
     *                 Требует предварительного входа пользователя в аккаунт (см. методы
     *                 {@link #login} и @{@link #isLoggedIn()}). Все запросы будут возвращать
     *                 ошибку пока пользователь не войдет в аккаунт.
     */
    @Override
    public void postOnWall(final MCSPost post, final MCSocial.PostOnWallCallback callback)
    {
        // Input is validated before the login state is checked, so a missing message is reported
        // even when the user is not logged in.
        if (post.message == null || post.message.length() == 0)
        {
            mUiThread.invokePostError(
                    callback, new MCSIncompleteDataException(MCSPost.class.getSimpleName(), "message"));
        }
        else if (!isLoggedIn())
        {
            mUiThread.invokePostError(callback, new MCSNotLoggedInException());
        }
        else
        {
            mQueue.add(new MCSMailRuQueue.Operation()
            {
                @Override
                public String execute() throws IOException
                {
                    MCSUrl url = getApiUrl("stream.post");
                    url.addParam("user_text", post.message);

                    if (post.name != null)
                        url.addParam("link1_text", post.name);

                    if (post.link != null)
                        url.addParam("link1_href", post.link);

                    if (post.imageURL != null)
                        url.addParam("img_url", post.imageURL);

                    if (post.description != null)
                        url.addParam("text", post.description);

                    if (post.caption != null)
                        url.addParam("title", post.caption);

                    signUrl(url);

                    return MCSHttpRequest.get(url.build());
                }

                @Override
                public void onSuccess(JSONObject response) throws JSONException
                {
                    if (response.has("array"))
                    {
                        // Only the first element of the result array is read, and an id is set
                        // only if the API returned one.
                        JSONObject json = response.getJSONArray("array").getJSONObject(0);

                        if (json.has("id"))
                            post.setId(json.getString("id"));

                        post.setSocialId(MAILRU);
                        mUiThread.invokePostSuccess(callback, post);

                        MCSocialTracker.instance().trackPost(MCSMailRu.this, post);
                    }
                    else
                    {
                        mUiThread.invokePostError(callback, MCSocialException.fromMailRu(response));
                    }

                }

                @Override
                public void onError(MCSocialException ex)
                {
                    mUiThread.invokePostError(callback, ex);
                }
            });
        }
    }

    /**
     * Публикация сообщения в текущем пользователе в виде диалогового окна
     *
     * @param post     - сообщение
     * @param callback выполняется после успешной публикации сообщения или в случае ошибки
     *                 <p>
     *                 <u>Метод не работает в mail.ru</u><br>
     *                 <p>
     */
    @Override
    public void postOnWallDialog(MCSPost post, MCSocial.PostOnWallCallback callback)
    {
        MCSLog.w("MCSMailRu.postOnWallDialog does nothing!");
    }

    /**
     * Публикация сообщения на стене указанного пользователя
     *
     * @param post     - сообщение
     * @param userId   - идентификатор пользователя
     * @param callback выполняется после успешной публикации сообщения или в случае ошибки
     *                 <p>
     *                 Параметр <b>post</b> имеет <b>обязательное</b> поле <b>description</b>,
     *                 параметр <b>userId</b> также обязателен
     *                 <p>
     *                 Требует предварительного входа пользователя в аккаунт (см. методы
     *                 {@link #login} и @{@link #isLoggedIn()}). Все запросы будут возвращать
     *                 ошибку пока пользователь не войдет в аккаунт.
     */
    @Override
    public void postOnUserWall(
            final MCSPost post, final String userId, final MCSocial.PostOnWallCallback callback)
    {
        // Checks run in order: description, then userId, then login. The first failing check is
        // the one reported.
        if (post.description == null || post.description.length() == 0)
        {
            mUiThread.invokePostError(
                    callback, new MCSIncompleteDataException(MCSPost.class.getSimpleName(), "description"));
        }
        else if (userId == null || userId.length() == 0)
        {
            mUiThread.invokePostError(
                    callback, new MCSocialException(-1, "Не заполнен параметр userId!"));
        }
        else if (!isLoggedIn())
        {
            mUiThread.invokePostError(callback, new MCSNotLoggedInException());
        }
        else
        {
            mQueue.add(new MCSMailRuQueue.Operation()
            {
                @Override
                public String execute() throws IOException
                {
                    MCSUrl url = getApiUrl("guestbook.post");
                    url.addParam("uid", userId);
                    url.addParam("description", post.description);

                    if (post.message != null)
                        url.addParam("user_text", post.message);

                    if (post.name != null)
                        url.addParam("link1_text", post.name);

                    if (post.link != null)
                        url.addParam("link1_href", post.link);

                    if (post.imageURL != null)
                        url.addParam("img_url", post.imageURL);

                    if (post.caption != null)
                        url.addParam("title", post.caption);

                    signUrl(url);

                    return MCSHttpRequest.get(url.build());
                }

                @Override
                public void onSuccess(JSONObject response) throws JSONException
                {
                    // guestbook.post reports success with a "post" field instead of an "array"
                    // field. Any other response is turned into an error.
                    if (response.has("post"))
                    {
                        post.setId(response.getString("post"));
                        post.setSocialId(MAILRU);
                        mUiThread.invokePostSuccess(callback, post);

                        MCSocialTracker.instance().trackPost(MCSMailRu.this, post);
                    }
                    else
                    {
                        mUiThread.invokePostError(callback, MCSocialException.fromMailRu(response));
                    }
                }

                @Override
                public void onError(MCSocialException ex)
                {
                    mUiThread.invokePostError(callback, ex);
                }
            });
        }
    }

    /**
     * Вступление текущего пользователя в группу
     *
     * @param groupId  - идентификатор группы
     * @param callback выполняется после успешного вступление в группу или в случае ошибки
     *                 <p>
     *                 <u>Метод не работает в mail.ru</u><br>
     *                 <p>
     */
    @Override
    public void joinGroup(String groupId, MCSocial.MCSOperationCallback callback)
    {
    }

    /**
     * Удаление текущего пользователя из группы
     *
     * @param groupId  - идентификатор группы
     * @param callback выполняется после успешного выхода из группы или в случае ошибки
     *                 <p>
     *                 <u>Метод не работает в mail.ru</u><br>
     *                 <p>
     */
    @Override
    public void leaveGroup(String groupId, MCSocial.MCSOperationCallback callback)
    {
    }

    /**
     * Проверка состоит ли текущий пользователь в группе
     *
     * @param groupId  - идентификатор группы
     * @param callback выполняется после успешной проверки или в случае ошибки
     *                 <p>
     *                 <u>Метод не работает в mail.ru</u><br>
     *                 <p>
     */
    @Override
    public void isGroupMember(String groupId, MCSocial.MCSGroupMemberCallback callback)
    {
    }

    /**
     * Приглашение друга в приложение или игру
     *
     * @param invite   - сообщение-приглашение
     * @param callback выполняется после успешной отправки приглашения или в случае ошибки
     *                 <p>
     *                 <u>Метод не работает в mail.ru</u><br>
     *                 <p>
     */
    @Override
    public void sendInvite(MCSInvite invite, MCSocial.InviteCallback callback)
    {
        MCSLog.w("MCSMailRu.sendInvite does nothing!");
    }

    /**
     * Отправка игрового запроса другу
     *
     * @param invite   - сообщение-приглашение
     * @param callback выполняется после успешной отправки игрового запроса или в случае ошибки
     *                 <p>
     *                 <u>Метод не работает в mail.ru</u><br>
     *                 <p>
     */
    @Override
    public void sendGameRequest(MCSInvite invite, MCSocial.InviteCallback callback)
    {
        MCSLog.w("MCSMailRu.sendGameRequest does nothing!");
    }

    /**
     * Отправка подарка другу
     *
     * @param gift     - сообщение-подарок
     * @param callback выполняется после успешной отправки подарка или в случае ошибки
     *                 <p>
     *                 <u>Метод не работает в mail.ru</u><br>
     *                 <p>
     */
    @Override
    public void sendGift(MCSGift gift, MCSocial.GiftCallback callback)
    {
        MCSLog.w("MCSMailRu.sendGift does nothing!");
    }

    /**
     * Получения данных о полученных подарках
     *
     * @param callback выполняется после успешного получения данных о полученных подарках или в
     *                 случае ошибки
     *                 <p>
     *                 <u>Метод не работает в mail.ru</u><br>
     *                 <p>
     */
    @Override
    public void checkGifts(MCSocial.GiftCheckCallback callback)
    {
        MCSLog.w("MCSMailRu.checkGift does nothing!");
    }


    //-----------------------------------------------------------------
    // ВНУТРЕННИЕ МЕТОДЫ
    //-----------------------------------------------------------------
    void refreshTokenSync() throws IOException, JSONException
    {
        MCSUrl url = new MCSUrl("https://appsmail.ru/oauth/token");
        url
                .addParam("grant_type", "refresh_token")
                .addParam("client_id", APP_ID)
                .addParam("refresh_token", mAuthInfo.refreshToken())
                .addParam("client_secret", PRIVATE_KEY);

        String response = MCSHttpRequest.post(url.build());

        // В response должен прийти новый token
        mAuthInfo = MCSMailRuAuthInfo.fromJSON(response);
        mAuthInfo.save(mContext);
    }

    void refreshTokenOnLogin(final MCSocial.LoginCallback callback)
    {
        // Сетевой запрос выполняется в фоновом потоке
        MCSThreadUtil.invokeInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    refreshTokenSync();
                    mUiThread.invokeLoginSuccess(callback);
                }
                catch (Exception ex)
                {
                    mUiThread.invokeLoginError(
                            callback, new MCSocialException("Не удалось обновить access token", ex));
                }
            }
        });
    }

    private MCSUrl getApiUrl(String method)
    {
        MCSUrl url = new MCSUrl(API_URL);
        // session_key carries the current access token, so API calls use whatever token mAuthInfo
        // holds at the moment execute() runs.
        url.addParam("method", method)
           .addParam("app_id", APP_ID)
           .addParam("session_key", mAuthInfo.accessToken())
           .addParam("format", "json");
        return url;
    }

    private void signUrl(MCSUrl url)
    {
        // secure=0 is added before the parameters are collected, so it is covered by the
        // signature. Any parameter added after signUrl is not signed, so every caller adds all its
        // parameters first and calls this just before build().
        url.addParam("secure", "0");

        List<MCSUrl.Parameter> params = url.getAllParams();
        // Parameters are ordered by name with String.compareTo, which is case-sensitive and
        // compares UTF-16 code units. Values play no part in the order.
        Collections.sort(params, new Comparator<MCSUrl.Parameter>()
        {
            @Override
            public int compare(MCSUrl.Parameter p1, MCSUrl.Parameter p2)
            {
                return p1.name.compareTo(p2.name);
            }
        });

        StringBuilder builder = new StringBuilder();
        for (MCSUrl.Parameter p : params)
        {
            builder.append(p.name).append("=").append(p.value);
        }

        // The signature is the MD5 of the user id, then every parameter as name=value in name
        // order with no separator between pairs, then PRIVATE_KEY. For example, app_id=7,
        // format=json and method=friends.get give "app_id=7format=jsonmethod=friends.get".
        String md5 = MCSUtils.md5(mAuthInfo.userId() + builder.toString() + PRIVATE_KEY);
        // sig is added after the hash is computed, so the signature never covers itself.
        url.addParam("sig", md5);
    }


    /**
     * Both the application id and the private key must be non-empty. instance() relies on this
     * check.
     */
    static boolean isEnabled()
    {
        return APP_ID != null && APP_ID.length() > 0 &&
               PRIVATE_KEY != null && PRIVATE_KEY.length() > 0;
    }

    /**
     * Requests are processed only while an activity is current. A null activity stops the queue
     * and the next activity starts it again.
     */
    private final class ActivityListener implements MCSLifecycle.ActivityListener
    {
        @Override
        public void onActivityChanged(Activity activity)
        {
            if (activity != null)
            {
                mQueue.start();
            }
            else
            {
                mQueue.stop();
            }
        }
    }

    /**
     * One chunk of getUsers: at most USERS_MAX_COUNT ids, sent comma-separated in a single
     * users.getInfo call. Both results and errors go to the shared buffer.
     */
    private final class UserListPartOperation implements MCSMailRuQueue.Operation
    {
        private final List<String> mIds;
        private final MCSUserListBuffer mBuffer;

        private UserListPartOperation(List<String> ids, MCSUserListBuffer buffer)
        {
            mIds = ids;
            mBuffer = buffer;
        }

        @Override
        public String execute() throws IOException
        {
            MCSUrl url = getApiUrl("users.getInfo");
            url.addParam("uids", MCSUtils.listToString(mIds, ","));
            signUrl(url);

            return MCSHttpRequest.get(url.build());
        }

        @Override
        public void onSuccess(JSONObject response) throws JSONException
        {
            if (response.has("array"))
            {
                JSONArray array = response.getJSONArray("array");
                List<MCSUser> users = new ArrayList<MCSUser>(array.length());

                for (int i = 0; i < array.length(); ++i)
                {
                    JSONObject json = array.getJSONObject(i);
                    MCSUser user = MCSMailRuUser.fromJSON(json);
                    users.add(user);
                }

                mBuffer.addUsers(users);
            }
            else
            {
                mBuffer.onError(MCSocialException.fromMailRu(response));
            }
        }

        @Override
        public void onError(MCSocialException ex)
        {
            mBuffer.onError(ex);
        }
    }

    /**
     * Reads the settings from a single element named MailRu, for example with AppId and PrivateKey
     * attributes. Unknown attributes are ignored. Values read here overwrite anything passed to
     * setParams.
     */
    static class ExternalSDK implements MCSConfig.ExternalSDK
    {
        @Override
        public void readSettings(XmlPullParser xpp) throws XmlPullParserException, IOException
        {
            String tagName = getSdkName();

            xpp.require(XmlPullParser.START_TAG, null, tagName);

            int attrCount = xpp.getAttributeCount();
            for (int i = 0; i < attrCount; ++i)
            {
                String name = xpp.getAttributeName(i);
                String val = xpp.getAttributeValue(i);

                if ("AppId".equals(name))
                {
                    APP_ID = val;
                }

                if ("PrivateKey".equals(name))
                {
                    PRIVATE_KEY = val;
                }
            }

            // The element must have no child elements: the require call that follows throws
            // XmlPullParserException if nextTag lands on anything but its end tag.
            xpp.nextTag();

            xpp.require(XmlPullParser.END_TAG, null, tagName);
        }

        @Override
        public String getSdkName()
        {
            return "MailRu";
        }
    }
}
