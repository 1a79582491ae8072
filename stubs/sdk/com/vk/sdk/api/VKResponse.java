// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public JSONObject json;
    public Object parsedModel;
}
