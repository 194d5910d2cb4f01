package com.quarador.android.splat.download.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.splat.download.DownloadCallback;
import com.quarador.android.splat.download.c.PathUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderServiceTest {
    private HttpServer server;
    private volatile String range;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Serves body at /files/lesson.mp4, honouring "Range: bytes=N-" with a 206. */
    private String serve(final byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/lesson.mp4", exchange -> {
            range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/lesson.mp4";
    }

    @Test
    public void resumesFromPartialTempFileAndFindsFinishedFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] body = new byte[100_000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        String url = serve(body);
        AppContextHolder.setContext(context);
        Field rootDir = DownloadPaths.class.getDeclaredField("rootDir");
        rootDir.setAccessible(true);
        rootDir.set(null, null);

        // A finished file is found before any download service has run.
        File dir = new File(PathUtils.getRootDir(context) + "/lr_res_downloader/mp4");
        dir.mkdirs();
        new File(dir, "done.mp4").createNewFile();
        assertEquals(new File(dir, "done.mp4").getAbsolutePath(), DownloadRequest.getExistingPath("done", url));
        assertNull(DownloadRequest.getExistingPath("cw1", url));

        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        DownloadBinder binder = (DownloadBinder) service.onBind(new Intent());
        try (OutputStream out = new FileOutputStream(new File(dir, "cw1.mp4.temp"))) {
            out.write(body, 0, 40_000);
        }
        final boolean[] done = new boolean[1];
        binder.download(url, "cw1", new DownloadCallback() {
            @Override public void onStart() {}
            @Override public void onProgress(int progress, int total) {}
            @Override public void onComplete(DownloadRequest request) {}
            @Override public void onError(DownloadRequest request, String message) {
                throw new AssertionError(message);
            }
            @Override public void onExist(DownloadRequest request) {
                done[0] = true;
            }
        });
        for (long end = System.currentTimeMillis() + 10_000; !done[0] && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("bytes=39999-", range);
        String path = DownloadRequest.getExistingPath("cw1", url);
        assertNotNull(path);
        assertEquals(new File(dir, "cw1.mp4").getAbsolutePath(), path);
        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
        String[] names = dir.list();
        Arrays.sort(names);
        assertArrayEquals(new String[] {"cw1.mp4", "done.mp4"}, names);
    }
}
