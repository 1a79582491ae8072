// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk.api;

import android.graphics.Bitmap;

import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKUploadImage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKApi {
    public static Users users() {
        return new Users();
    }

    public static Wall wall() {
        return new Wall();
    }

    public static Groups groups() {
        return new Groups();
    }

    /** photos.getWallUploadServer -> the photo (PNG) to its upload_url -> photos.saveWallPhoto; parsed: VKPhotoArray. */
    public static VKRequest uploadWallPhotoRequest(final VKUploadImage image, final long userId, final int groupId) {
        return new VKRequest("photos.saveWallPhoto") {
            @Override
            JSONObject perform() throws Exception {
                final VKParameters server = new VKParameters();
                if (groupId != 0)
                    server.put("group_id", groupId);
                final String uploadUrl = call("photos.getWallUploadServer", server).getJSONObject("response").getString("upload_url");
                final String boundary = "VKUploadBoundary";
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo.png\"\r\n"
                        + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // Always encoded as PNG at quality 100 in this stub; the VK SDK encodes the bitmap
                // as the image's VKImageParameters ask, either JPG with a given quality or PNG.
                image.mImageData.compress(Bitmap.CompressFormat.PNG, 100, body);
                body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                final JSONObject uploaded = post(uploadUrl, "multipart/form-data; boundary=" + boundary, body.toByteArray());
                final VKParameters save = new VKParameters();
                for (String key : new String[] {"server", "photo", "hash"})
                    save.put(key, uploaded.opt(key));
                if (userId != 0)
                    save.put("user_id", userId);
                if (groupId != 0)
                    save.put("group_id", groupId);
                return call("photos.saveWallPhoto", save);
            }

            @Override
            Object parse(JSONObject json) {
                final VKPhotoArray photos = new VKPhotoArray();
                final JSONArray items = json.optJSONArray("response");
                for (int i = 0; items != null && i < items.length(); ++i)
                    photos.add(new VKApiPhoto().parse(items.optJSONObject(i)));
                return photos;
            }
        };
    }

    public static class Users {
        /** Parsed: VKList<VKApiUserFull> from the "response" array. */
        public VKRequest get(VKParameters params) {
            return new VKRequest("users.get", params) {
                @Override
                Object parse(JSONObject json) {
                    final VKList<VKApiUserFull> users = new VKList<>();
                    final JSONArray items = json.optJSONArray("response");
                    for (int i = 0; items != null && i < items.length(); ++i)
                        users.add(new VKApiUserFull().parse(items.optJSONObject(i)));
                    return users;
                }
            };
        }
    }

    public static class Wall {
        public VKRequest post(VKParameters params) {
            return new VKRequest("wall.post", params);
        }
    }

    public static class Groups {
        public VKRequest join(VKParameters params) {
            return new VKRequest("groups.join", params);
        }

        public VKRequest leave(VKParameters params) {
            return new VKRequest("groups.leave", params);
        }

        public VKRequest isMember(VKParameters params) {
            return new VKRequest("groups.isMember", params);
        }
    }
}
