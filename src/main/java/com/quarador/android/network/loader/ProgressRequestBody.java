package com.quarador.android.network.loader;

import c.ab;
import c.v;

import d.h;
import d.m;
import d.s;

/**
 * 带进度的RequestBody
 *
 */
public abstract class ProgressRequestBody extends ab {

    private final ab delegate;// 实际的待包装请求体
    private d.d_2 sink;// 包装完成的BufferedSink

    /**
     * 构造函数，赋值
     *
     * @param delegate 待包装的请求体
     */
    public ProgressRequestBody(ab delegate) {
        this.delegate = delegate;
    }

    /**
     * 重写调用实际的请求体的contentType
     */
    @Override
    public v a() {
        return delegate.a();
    }

    @Override
    public void a(d.d_2 sink) {
        if (this.sink == null) {
            this.sink = m.a(wrapSink((s) sink));
        }
        delegate.a(this.sink);

        this.sink.flush();
    }

    public abstract void onProgress(long percent, long speed, boolean isLast);

    /**
     * 重写调用实际的请求体的contentLength
     */
    @Override
    public long b() {
        return delegate.b();
    }

    /**
     * 包装
     */
    private s wrapSink(s sink) {
        return new h(sink) {
            private int lastPercent = 0;
            private long contentLength;
            private long bytesWritten;

            @Override
            public void a_(d.c_2 source, long byteCount) {
                super.a_(source, byteCount);
                if (this.contentLength == 0) {
                    this.contentLength = ProgressRequestBody.this.b();
                }
                this.bytesWritten += byteCount;

                int percent = (int) (bytesWritten * 100 / this.contentLength);

                if (lastPercent < percent) {
                    onProgress(lastPercent, 100, this.contentLength == this.bytesWritten);
                    lastPercent = percent;
                }
            }

        };
    }

}
