// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Sends the request to https://graph.facebook.com/<path> (GET/DELETE: query, POST: multipart form). */
public class GraphRequest {
    private static final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        // A null graphPath throws here, while the real constructor accepts a null path.
        this.graphPath = graphPath.startsWith("/") ? graphPath : "/" + graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, r -> callback.onCompleted(r.getJSONObject(), r));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "/me/friends", null, HttpMethod.GET, r -> callback.onCompleted(
                r.getJSONObject() != null ? r.getJSONObject().optJSONArray("data") : r.getJSONArray(), r));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing and starts a new thread for each call, while the real executeAsync returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Thread(() -> {
            final GraphResponse response = execute();
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }).start();
    }

    private GraphResponse execute() {
        int status = -1;
        try {
            final Bundle params = new Bundle(parameters);
            if (accessToken != null)
                params.putString("access_token", accessToken.getToken());
            // No API version goes into the path here, while the real SDK builds each URL with a
            // version segment before the path.
            final String url = "https://graph.facebook.com" + graphPath;
            final HttpURLConnection conn;
            if (httpMethod == HttpMethod.POST) {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                try (OutputStream out = conn.getOutputStream()) {
                    for (String key : params.keySet()) {
                        final Object value = params.get(key);
                        final boolean file = value instanceof byte[];
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\""
                                + (file ? "; filename=\"" + key + ".png\"\r\nContent-Type: image/png" : "") + "\r\n\r\n")
                                .getBytes(StandardCharsets.UTF_8));
                        out.write(file ? (byte[]) value : String.valueOf(value).getBytes(StandardCharsets.UTF_8));
                        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                    out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
                }
            } else {
                final StringBuilder query = new StringBuilder();
                for (String key : params.keySet()) {
                    query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                }
                conn = (HttpURLConnection) new URL(url + query).openConnection();
                conn.setRequestMethod(httpMethod.name());
            }
            status = conn.getResponseCode();
            final String body;
            try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                body = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : "";
            }
            final Object json = status < 400 || body.startsWith("{") ? new JSONTokener(body).nextValue() : null;
            final JSONObject error = json instanceof JSONObject ? ((JSONObject) json).optJSONObject("error") : null;
            if (error != null || status >= 400) {
                return new GraphResponse(null, null, new FacebookRequestError(status,
                        error != null ? error.optInt("code", -1) : -1,
                        error != null ? error.optString("message") : "HTTP " + status));
            }
            if (!(json instanceof JSONObject) && !(json instanceof JSONArray))
                throw new JSONException("Not a graph object: " + body);
            return new GraphResponse(json instanceof JSONObject ? (JSONObject) json : null,
                    json instanceof JSONArray ? (JSONArray) json : null, null);
        } catch (Exception e) {
            return new GraphResponse(null, null, new FacebookRequestError(status, -1, e.toString()));
        }
    }
}
