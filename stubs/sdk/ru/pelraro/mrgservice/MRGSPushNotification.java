// Stand-in for the MRGS SDK's MRGSPushNotification (service SDK): a local push and its JSON.
package ru.pelraro.mrgservice;

import org.json.JSONException;
import org.json.JSONObject;

public class MRGSPushNotification {
    private final int id;
    private String title;
    private final String message;
    private final long time;
    private String largeIcon = "";

    /** @param time when the push is due, in seconds since the epoch */
    public MRGSPushNotification(int id, String title, String message, long time) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getJson() {
        try {
            return new JSONObject().put("id", id).put("title", title).put("message", message)
                    .put("time", time).put("largeIcon", largeIcon).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
