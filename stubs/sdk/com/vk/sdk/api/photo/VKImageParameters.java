// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk.api.photo;

/** The image is uploaded as PNG. */
public class VKImageParameters {
}
