/*
 * Blocking HTTP helper on HttpURLConnection: get sends a GET, post moves the query string into a
 * form-encoded POST body, and both go through execute, which reads the whole response as UTF-8
 * text. Status codes of 400 and above become an IOException carrying the error body. Calls can
 * block up to the timeouts, so callers such as the login dialogs run them on background threads.
 */
package com.my.mcsocial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Синхронные HTTP-запросы. Возвращают тело ответа строкой; ошибки сети и HTTP-коды >= 400 - IOException.
 */
final class MCSHttpRequest {
    /**
     * Milliseconds, applied to connecting and to each read separately, so one call can take longer
     * than 30 s in total.
     */
    private static final int TIMEOUT = 30000;

    private MCSHttpRequest() {
    }

    static String get(String url) throws IOException {
        // A null body is what makes execute send a GET.
        return execute(url, null);
    }

    /**
     * POST на адрес url без параметров; параметры запроса (после '?') уходят телом формы.
     */
    static String post(String url) throws IOException {
        int query = url.indexOf('?');
        return query < 0 ? execute(url, "") : execute(url.substring(0, query), url.substring(query + 1));
    }

    private static String execute(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // Error statuses deliver their body on the error stream, which can be null, hence the
            // check on the next line.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? read(in) : "";
            if (code >= 400) {
                throw new IOException("HTTP " + code + ": " + text);
            }
            return text;
        } finally {
            // Runs on success and on every exception path, including the thrown HTTP error.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            // Bytes are decoded only once all are read, so a multi-byte UTF-8 character split
            // across two 4096-byte chunks stays intact.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
