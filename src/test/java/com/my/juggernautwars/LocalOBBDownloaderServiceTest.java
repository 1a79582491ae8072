/*
 * Runs LocalOBBDownloaderService against a local web server that answers the OBB path, collecting
 * the result codes the service sends to a ResultReceiver. One test checks that the downloaded
 * bytes land in the expected external storage path and that the codes start with
 * DOWNLOADING_STARTED and end with DOWNLOADING_COMPLETED after a full progress update. The other
 * checks that an HTTP 500 from the server ends in DOWNLOADING_FAILED.
 */
package com.my.juggernautwars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import server.WebServer;

/** The OBB file is fetched from the download host into external storage, progress reported to the receiver. */
@RunWith(RobolectricTestRunner.class)
public class LocalOBBDownloaderServiceTest {
    /**
     * The OBB name holds the package name and a version number, and the expected file path in the
     * first test repeats them.
     */
    private static final String HOST = "downloads.example", PATH = "/shr/g/obb/main.2969.com.my.juggernautwars.obb";
    /**
     * The receiver is called from the service's worker thread, hence the synchronized list and the
     * volatile bundle; JUnit makes a new instance for each test, so both start empty.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
    private volatile Bundle lastUpdate;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class; each test sets its own answer for the path.
        WebServer.start(HOST);
    }

    /** Starts the service as Android does and waits for its worker thread to report the end. */
    private void download() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalOBBDownloaderService.class);
        // With a null handler, ResultReceiver calls onReceiveResult on the thread that sends the
        // result.
        intent.putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                // Only UPDATE bundles are kept, and the last one holds the final progress.
                if (code == LocalOBBDownloaderService.UPDATE)
                    lastUpdate = data;
                codes.add(code);
            }
        });
        // startCommand passes the intent as Android would; the download itself continues on the
        // service's own thread.
        Robolectric.buildService(LocalOBBDownloaderService.class, intent).create().startCommand(0, 1);
        // Polls every 10 ms for at most 500 rounds, about 5 seconds, until a completed or failed
        // code arrives; on timeout it returns and the test's assertions fail.
        for (int i = 0; i < 500 && !codes.contains(LocalOBBDownloaderService.DOWNLOADING_COMPLETED)
                && !codes.contains(LocalOBBDownloaderService.DOWNLOADING_FAILED); i++)
            Thread.sleep(10);
    }

    @Test
    public void downloadsTheObbIntoExternalStorage() throws Exception {
        // Random with seed 1 gives the same 5000 bytes on every run.
        byte[] obb = new byte[5000];
        new Random(1).nextBytes(obb);
        WebServer.answer(HOST, PATH, 200, obb);

        download();

        // The file must land under Android/obb/<package>/ in external storage with the same name
        // as on the server.
        File file = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.my.juggernautwars/main.2969.com.my.juggernautwars.obb");
        assertArrayEquals(obb, Files.readAllBytes(file.toPath()));
        // The first code must be DOWNLOADING_STARTED and the last DOWNLOADING_COMPLETED, with any
        // number of updates in between.
        assertEquals(LocalOBBDownloaderService.DOWNLOADING_STARTED, (int) codes.get(0));
        assertEquals(LocalOBBDownloaderService.DOWNLOADING_COMPLETED, (int) codes.get(codes.size() - 1));
        // The last progress update must report all 5000 bytes of 5000 received.
        assertEquals(5000, lastUpdate.getInt("progress"));
        assertEquals(5000, lastUpdate.getInt("total"));
        // The download must be fetched with a GET request.
        assertEquals("GET", WebServer.requests().get(0).method);
    }

    @Test
    public void hostErrorFailsTheDownload() throws Exception {
        // The server answers with status 500 and a short text body instead of the file.
        WebServer.answer(HOST, PATH, 500, "error");

        download();

        // Only the final code is checked, so the service may report any codes before
        // DOWNLOADING_FAILED.
        assertEquals(LocalOBBDownloaderService.DOWNLOADING_FAILED, (int) codes.get(codes.size() - 1));
    }
}
