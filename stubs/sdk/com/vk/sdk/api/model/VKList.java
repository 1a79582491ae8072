// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKList<T> extends ArrayList<T> {
}
