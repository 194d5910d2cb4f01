/*
 * Wraps another RequestBody so that, while OkHttp writes it, the bytes passing through are counted
 * and onProgress fires each time the whole-number percentage rises. Content type and length are
 * taken from the wrapped body, and subclasses supply onProgress.
 */
package com.quarador.android.network.loader;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 带进度的RequestBody
 *
 */
public abstract class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;// 实际的待包装请求体
    private BufferedSink sink;// 包装完成的BufferedSink

    /**
     * 构造函数，赋值
     *
     * @param delegate 待包装的请求体
     */
    public ProgressRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    /**
     * 重写调用实际的请求体的contentType
     */
    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The counting sink is built around the first sink passed in and reused on every later
        // writeTo call.
        if (this.sink == null) {
            this.sink = Okio.buffer(wrapSink((Sink) sink));
        }
        delegate.writeTo(this.sink);

        // Flushing pushes the buffered bytes through the counting sink, so the final progress
        // update happens before writeTo returns.
        this.sink.flush();
    }

    public abstract void onProgress(long percent, long speed, boolean isLast);

    /**
     * 重写调用实际的请求体的contentLength
     */
    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    /**
     * 包装
     */
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            private int lastPercent = 0;
            private long contentLength;
            private long bytesWritten;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is fetched on the first write. For a 1000-byte body, writes of 250
                // and 750 bytes give 25% and then 100%. The calls are onProgress(25, 100, false)
                // and then onProgress(100, 100, true), with 100 always passed as the speed.
                if (this.contentLength == 0) {
                    this.contentLength = ProgressRequestBody.this.contentLength();
                }
                this.bytesWritten += byteCount;

                int percent = (int) (bytesWritten * 100 / this.contentLength);

                // Only increases are reported, so several small writes that stay within the same
                // percentage produce one callback.
                if (lastPercent < percent) {
                    onProgress(percent, 100, this.contentLength == this.bytesWritten);
                    lastPercent = percent;
                }
            }

        };
    }

}
