// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
}
