/*
 * Process-wide settings singleton for the social module. Integrations register themselves as
 * ExternalSDK handlers by name. loadFromFile then reads MCSocial.xml from the app assets, sets the
 * debug flag from the Options section, and hands the parser to each handler whose name matches a
 * child element of the ExternalSDK section. Handlers must therefore be registered before loading,
 * or their settings are skipped. Any read or parse error is logged, and values parsed up to that
 * point stay in place.
 */
package com.my.mcsocial;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Класс доступа к настройкам модуля. Может загружать данные из файла.xml и в дальнейшем играть роль
 * хранилища глобальных параметров.
 */
public class MCSConfig {
    static final String CONFIG_FILE_NAME = "MCSocial.xml";
    private static MCSConfig mInstance;
    private Map<String, ExternalSDK> mExternalSDKs = new Hashtable<String, ExternalSDK>();
    /**
     * Set to true in the constructor and stays true unless the file or setDebug changes it.
     */
    private boolean mDebug;

    private MCSConfig() {
        mDebug = true;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MCSConfig instance() {
        if (mInstance == null) {
            mInstance = new MCSConfig();
        }
        return mInstance;
    }

    public boolean debug() {
        return mDebug;
    }

    public void setDebug(boolean value) {
        mDebug = value;
    }

    void registerExternalSDK(ExternalSDK sdk) {
        // Keyed by getSdkName, which must equal the XML element name; a second registration with
        // the same name replaces the first.
        mExternalSDKs.put(sdk.getSdkName(), sdk);
    }

    //region Files parsing
    private static final String NS = "";

    void loadFromFile(Context context) {
        try {
            // Errors are caught below rather than thrown, so a missing or malformed file is only
            // logged.
            InputStream inputStream = context.getAssets().open(CONFIG_FILE_NAME);
            loadFromInputStream(inputStream);
        } catch (XmlPullParserException ex) {
            MCSLog.error(CONFIG_FILE_NAME + " parsing error - " + ex.getMessage(), ex);
        } catch (IOException ex) {
            MCSLog.error(CONFIG_FILE_NAME + " read file error - " + ex.getMessage(), ex);
        } catch (Exception ex) {
            MCSLog.error(CONFIG_FILE_NAME + " other error - " + ex.getMessage(), ex);
        }
    }

    /**
     * Expects a root MCSocial element containing Options followed by ExternalSDK; require throws
     * XmlPullParserException on any other layout.
     */
    private void loadFromInputStream(InputStream is) throws XmlPullParserException, IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, element names must match with the namespace NS.
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(is, "UTF-8");

            xpp.nextTag();
            xpp.require(XmlPullParser.START_TAG, NS, "MCSocial");

            xpp.nextTag();
            readOptions(xpp);
            readSDKs(xpp);

            xpp.nextTag();
            xpp.require(XmlPullParser.END_TAG, NS, "MCSocial");
        } finally {
            // The stream is closed whether parsing succeeds or throws.
            is.close();
        }
    }

    private void readOptions(XmlPullParser xpp) throws IOException, XmlPullParserException {
        xpp.require(XmlPullParser.START_TAG, NS, "Options");

        // Loops until an end tag or the end of the document; option elements other than Debug are
        // skipped.
        while (xpp.next() != XmlPullParser.END_TAG &&
                !"Options".equals(xpp.getName()) &&
                xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                if (xpp.getName().equals("Debug")) {
                    mDebug = readBoolean(xpp, "Debug");
                }
            }
        }

        xpp.require(XmlPullParser.END_TAG, NS, "Options");
        // Advances to the next tag so that readSDKs starts on the ExternalSDK start tag.
        xpp.nextTag();
    }

    private void readSDKs(XmlPullParser xpp) throws XmlPullParserException, IOException {
        xpp.require(XmlPullParser.START_TAG, NS, "ExternalSDK");
        while (xpp.next() != XmlPullParser.END_TAG &&
                !"ExternalSDK".equals(xpp.getName()) &&
                xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

            // Each handler reads its own element, and elements with no registered handler are
            // passed over.
            if (xpp.getEventType() == XmlPullParser.START_TAG &&
                    mExternalSDKs.containsKey(xpp.getName())) {
                ExternalSDK sdk = mExternalSDKs.get(xpp.getName());
                sdk.readSettings(xpp);
            }
        }
        xpp.require(XmlPullParser.END_TAG, NS, "ExternalSDK");
    }

    private boolean readBoolean(XmlPullParser xpp, String key) throws XmlPullParserException, IOException {
        xpp.require(XmlPullParser.START_TAG, NS, key);
        String res = readText(xpp);
        xpp.require(XmlPullParser.END_TAG, NS, key);

        // Only the exact text "true" counts as true; "True" or empty text gives false.
        return res.equals("true");
    }

    private String readText(XmlPullParser xpp) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element yields empty text with the parser already on its end tag; otherwise
        // nextTag moves past the text to the end tag, which readBoolean then requires.
        if (xpp.next() == XmlPullParser.TEXT) {
            result = xpp.getText();
            xpp.nextTag();
        }

        return result;
    }
    //endregion


    //region Other classes
    interface ExternalSDK {
        String getSdkName();

        void readSettings(XmlPullParser xpp) throws XmlPullParserException, IOException;
    }
    //endregion
}
