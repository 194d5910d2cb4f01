/*
 * Drives the download service through its binder against a local server. A file already finished
 * in the download folder is found before any service runs. A partly written temp file is then
 * completed from the server. Afterwards the test checks the last progress report, the finished
 * file's path and content, and that the binder has let go of the request.
 */
package com.quarador.android.splat.download.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.quarador.android.network.loader.TestServer;
import com.quarador.android.splat.download.DownloadCallback;
import com.quarador.android.splat.download.c.PathUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {
    private AppServer server;

    /**
     * Stops the server even when an assertion fails; the field stays null if the test failed
     * before starting it.
     */
    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void resumesFromPartialTempFileAndFindsFinishedFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = AppServer.start(0);
        String url = server.url() + "/files/video.mp4";
        byte[] body = Files.readAllBytes(Paths.get(getClass().getResource("/appserver/files/video.mp4").toURI()));
        // Clears the cached root folder, so the paths below are worked out again for this test's
        // application.
        ReflectionHelpers.setStaticField(DownloadPaths.class, "rootDir", null);

        // A finished file is found before any download service has run.
        File dir = new File(PathUtils.getRootDir(context) + "/lr_res_downloader/mp4");
        dir.mkdirs();
        new File(dir, "done.mp4").createNewFile();
        // A name maps to name.mp4 in the mp4 folder, and a name with no such file gives null.
        assertEquals(new File(dir, "done.mp4").getAbsolutePath(), DownloadRequest.getExistingPath("done", url));
        assertNull(DownloadRequest.getExistingPath("cw1", url));

        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        DownloadBinder binder = (DownloadBinder) service.onBind(new Intent());
        // 1000 bytes already there (zeros, to tell them from the server's): the rest comes by range
        try (OutputStream out = new FileOutputStream(new File(dir, "cw1.mp4.temp"))) {
            out.write(new byte[1000]);
        }
        // One-element arrays, because the anonymous callback may only capture final locals.
        final boolean[] done = new boolean[1];
        final int[] last = new int[2];
        binder.download(url, "cw1", new DownloadCallback() {
            @Override public void onStart() {}
            @Override public void onProgress(int progress, int total) {
                last[0] = progress;
                last[1] = total;
            }
            @Override public void onComplete(DownloadRequest request) {}
            @Override public void onError(DownloadRequest request, String message) {
                throw new AssertionError(message);
            }
            @Override public void onExist(DownloadRequest request) {
                // onExist, not onComplete, is what the wait below takes as the end of the
                // download.
                done[0] = true;
            }
        });
        TestServer.waitFor(() -> done[0]);
        // the small file's last progress reaches the caller before it is reported finished
        assertArrayEquals(new int[] {body.length, body.length}, last);

        byte[] expected = body.clone();
        // Indices 0 to 998 stay zero and the server's bytes are expected from index 999 on, so the
        // fetch is expected to resume one byte before the temp file's 1000-byte length.
        Arrays.fill(expected, 0, 999, (byte) 0);
        String path = DownloadRequest.getExistingPath("cw1", url);
        assertEquals(new File(dir, "cw1.mp4").getAbsolutePath(), path);
        assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));
        // Once finished, the request is no longer found by its URL.
        assertNull(binder.findRequest(url));
    }
}
