// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk.api.model;

public class VKApiCity {
    public String title;
}
