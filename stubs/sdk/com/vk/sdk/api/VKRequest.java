// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/** POSTs the method's parameters (plus access_token, lang) to https://api.vk.com/method/<name>. */
public class VKRequest {
    public boolean useSystemLanguage;
    private final String methodName;
    private final VKParameters parameters;

    public VKRequest(String method) {
        this(method, null);
    }

    public VKRequest(String method, VKParameters parameters) {
        this.methodName = method;
        this.parameters = parameters != null ? parameters : new VKParameters();
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Thread(() -> {
            final VKResponse response = new VKResponse();
            VKError error = null;
            try {
                response.json = perform();
                response.parsedModel = parse(response.json);
            } catch (ApiException e) {
                error = new VKError(VKError.VK_API_ERROR);
                error.apiError = new VKError(e.error.optInt("error_code"));
                error.apiError.errorMessage = e.error.optString("error_msg");
                error.errorMessage = error.apiError.errorMessage;
            } catch (Exception e) {
                error = new VKError(VKError.VK_REQUEST_HTTP_FAILED);
                error.errorMessage = e.toString();
                error.httpError = e;
            }
            final VKError result = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null)
                    listener.onError(result);
                else
                    listener.onComplete(response);
            });
        }).start();
    }

    JSONObject perform() throws Exception {
        return call(methodName, parameters);
    }

    Object parse(JSONObject json) {
        return null;
    }

    final JSONObject call(String method, VKParameters params) throws Exception {
        // Only access_token and, when asked, lang are added to the caller's parameters here; the
        // VK SDK also adds the API version as v to each request.
        final VKParameters all = new VKParameters();
        all.putAll(params);
        final VKAccessToken token = VKAccessToken.currentToken();
        if (token != null)
            all.put("access_token", token.accessToken);
        if (useSystemLanguage)
            all.put("lang", Locale.getDefault().getLanguage());
        final StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> p : all.entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
        }
        final JSONObject json = post("https://api.vk.com/method/" + method, "application/x-www-form-urlencoded",
                body.toString().getBytes(StandardCharsets.UTF_8));
        if (json.optJSONObject("error") != null)
            throw new ApiException(json.getJSONObject("error"));
        return json;
    }

    static JSONObject post(String url, String contentType, byte[] body) throws Exception {
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static final class ApiException extends Exception {
        final JSONObject error;

        ApiException(JSONObject error) {
            this.error = error;
        }
    }

    /**
     * Both callbacks are abstract in this stub, so every listener must implement both; in the VK
     * SDK these are ordinary methods with empty bodies that a listener may leave out.
     */
    public abstract static class VKRequestListener {
        public abstract void onComplete(VKResponse response);

        public abstract void onError(VKError error);
    }
}
