/*
 * Packs a truncated MCSocial.xml into a temporary APK, exposes it through an AssetManager returned
 * by a wrapped application context, and runs MCSocial.init on that context. The test expects init
 * to finish anyway, with the checked network flags all false and a parsing-error line under the
 * MCSocial log tag.
 */
package com.my.mcsocial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A broken MCSocial.xml leaves every network off and is logged. */
@RunWith(RobolectricTestRunner.class)
public class MCSocialSettingsTest {
    @Test
    public void brokenSettingsLeaveNetworksOffAndAreLogged() throws Exception {
        File apk = File.createTempFile("broken", ".apk");
        // The archive must be closed before the AssetManager reads it, because ZipOutputStream
        // writes the central directory only on close.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/MCSocial.xml"));
            zip.write("<MCSocial><Options><Debug>true</Debug></Options><ExternalSDK><Facebook AppId=\"1\"".getBytes("UTF-8"));
        }
        // The no-argument constructor and addAssetPath are not public SDK members, so they are
        // reached by reflection.
        final AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Context app = RuntimeEnvironment.getApplication();

        // Only getAssets is overridden, so MCSocial reads the broken file while every other
        // Context call goes to the real application.
        MCSocial.init(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });

        assertTrue(MCSocial.isInitialized());
        assertFalse(MCSFacebook.isEnabled() || MCSTwitter.isEnabled() || MCSOdnoklassniki.isEnabled()
                || MCSMailRu.isEnabled() || MCSVKontakte.isEnabled() || MCSMyCom.isEnabled());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MCSocial"))
            logged |= item.msg.startsWith("MCSocial.xml parsing error");
        assertTrue(logged);
    }
}
