/*
 * Opens a URL stream on whatever thread runs this Runnable and passes the result to the given
 * Handler. Success sends what 0 with the open InputStream in obj. Failure sends what -1 with no
 * object. This class never closes the stream, so the receiver owns it.
 */
package com.quarador.android.bbt.modulemedia.pdf.loader;

import android.os.Handler;
import android.os.Message;

import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class StreamLoader implements Runnable {
    private Handler mHandler;
    private String mUrl;

    public StreamLoader(Handler handler, String url) {
        mHandler = handler;
        mUrl = url;
    }

    /**
     * Returns null instead of throwing; any failure, such as a malformed URL or an 8000 ms
     * timeout, is only logged.
     */
    private InputStream openStream(String url) {
        InputStream connStream = null;
        try {
            URL conn = new URL(url);
            URLConnection urlConn = conn.openConnection();
            urlConn.setConnectTimeout(8000);
            urlConn.setReadTimeout(8000);
            urlConn.connect();
            connStream = urlConn.getInputStream();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return connStream;
    }

    @Override
    public void run() {
        InputStream inputStream = openStream(mUrl);
        Message msg;
        if (inputStream == null) {
            msg = mHandler.obtainMessage(-1);
        } else {
            msg = mHandler.obtainMessage(0);
            msg.obj = inputStream;
        }
        msg.sendToTarget();
    }
}
