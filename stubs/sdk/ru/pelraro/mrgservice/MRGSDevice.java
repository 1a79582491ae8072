// Stand-in for the MRGS SDK's MRGSDevice (service SDK): locale, reachability, advertising id and the kept OpenUDID.
package ru.pelraro.mrgservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

public class MRGSDevice {
    private static final MRGSDevice sInstance = new MRGSDevice();
    private static final String ACCOUNT_TYPE = "com.google";

    private final String mAdvertisingId = UUID.randomUUID().toString();

    public static MRGSDevice instance() {
        return sInstance;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** 0 not reachable, 1 through Wi-Fi, 2 through the mobile network. */
    public int getReachability() {
        ConnectivityManager cm = (ConnectivityManager) MRGService.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return 0;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public String getAdvertisingId() {
        return mAdvertisingId;
    }

    public synchronized String getOpenUDID() {
        String openUDID = MRGSOpenUDIDCache.getOpenUDID(ACCOUNT_TYPE);
        if (openUDID == null) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes)
                hex.append(String.format("%02x", b));
            openUDID = hex.toString();
            MRGSOpenUDIDCache.setOpenUDID(ACCOUNT_TYPE, openUDID);
        }
        return openUDID;
    }
}
