/*
 * Downloads one expansion file over HTTP into the app's obb folder on external storage and reports
 * through a ResultReceiver passed in the intent's "receiver" extra. As an IntentService, it runs
 * onHandleIntent on a worker thread, one intent at a time. The receiver gets DOWNLOADING_STARTED,
 * then an UPDATE per chunk with the bytes so far and the announced length, then
 * DOWNLOADING_COMPLETED or, on any IOException, DOWNLOADING_FAILED. getURL and getOBBName build
 * the source address and the file name from fixed values.
 */
package com.my.juggernautwars;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LocalOBBDownloaderService extends IntentService {

    /**
     * Result codes for ResultReceiver.send; every code is sent with a Bundle, but only UPDATE
     * fills it.
     */
    public final static int     UPDATE                  = 0;
    public final static int     DOWNLOADING_STARTED     = 1;
    public final static int     DOWNLOADING_COMPLETED   = 2;
    public final static int     DOWNLOADING_FAILED      = 3;
    
    public LocalOBBDownloaderService() {
        super("LocalOBBDownloaderService");
    }
    
    @Override 
    public void onHandleIntent (Intent intent) {
        // With a malformed address nothing is sent to the receiver at all.
        URL url = getURL();
        if (null != url) {
            // The intent must carry this extra, because it is used without a null check.
            ResultReceiver receiver = intent.getParcelableExtra("receiver");
            HttpURLConnection urlConnection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                // send start signal
                receiver.send(DOWNLOADING_STARTED, new Bundle());
                
                // connect to the url
                urlConnection = (HttpURLConnection)url.openConnection();

                // get file size
                int lengthOfFile = urlConnection.getContentLength();
                
                Log.v("[JuggernautWars]", "[LocalOBBDownloaderService] totalLength = " + Integer.toString(lengthOfFile));
                
                // receive stream   
                input = new BufferedInputStream(urlConnection.getInputStream());

                // create obb directory
                File obbDir = Environment.getExternalStorageDirectory();
                String obbDirStr = obbDir.toString();
                
                String packageName = getBaseContext().getPackageName();
                // Path becomes <external storage>/Android/obb/<package>/, and mkdirs creates any
                // missing parent folders.
                obbDirStr += "/Android/obb/" + packageName + "/";
                
                File obbDirF = new File(obbDirStr) ;
                if( !obbDirF.exists() )
                    obbDirF.mkdirs();
                
                Log.v("[JuggernautWars]", "[LocalOBBDownloaderService] fileDir = " + obbDirStr + getOBBName());
                
                // Opened without append, so an existing file of the same name is overwritten from
                // the start.
                output = new FileOutputStream(obbDirStr + getOBBName());

                byte[] data = new byte[1024];
                int total = 0;
                int count;
                // Reads up to 1024 bytes per pass and reports progress before writing each chunk.
                // lengthOfFile is -1 when the server sends no length, so progress then has no
                // total.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    Bundle resultData = new Bundle();
                    resultData.putInt("progress", total);
                    resultData.putInt("total", lengthOfFile);
                    receiver.send(UPDATE, resultData);
                    // write data to file
                    output.write(data, 0, count);
                } 
                
                Log.v("[JuggernautWars]", "[LocalOBBDownloaderService] totalLength2 = " + Integer.toString(total));
                
                urlConnection.disconnect();
                
                // flushing output
                output.flush();
                
                // closing streams
                output.close();
                input.close();
                
                receiver.send(DOWNLOADING_COMPLETED, new Bundle());
                            
            } catch (IOException x) {
                // send error
                receiver.send(DOWNLOADING_FAILED, new Bundle());
                x.printStackTrace(); 
            } finally {
                // Closes whatever was opened on the failure path; on success the streams were
                // already closed above, and close errors are ignored.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException x) {
                }
                if (urlConnection != null) urlConnection.disconnect();
            }
        }
    }
    
    // Returns the remote location where the OBB file is stored.
    private URL getURL(){
        URL url = null;
        try{
            String url_string = "https://downloads.example/shr/g/obb/";
            url_string += getOBBName();
            Log.v("[JuggernautWars]", "[LocalOBBDownloaderService]" + url_string);
            url = new URL (url_string);
            
        } catch (MalformedURLException e){
            e.printStackTrace();
        }
        return url;
    }
    
    // Returns the OBB name.
    private String getOBBName() {
        // The same name serves both the remote path and the local file, so the two stay in step.
        int mainVersion = 2969;
        String packageName = "com.my.juggernautwars";
        // i.e. main.2969.com.my.juggernautwars.obb
        return String.format("main.%d.%s.obb", mainVersion, packageName);
    }
}
