// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.PDFView (not served by a registry;
// the real one renders through native pdfium): loads the document from a stream with PDFBox off
// the main thread, reads its page count and first page size, keeps the current page and reports
// load, first render, page change and errors to the listeners on the main thread. It draws no
// pages and handles no gestures.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.InputStream;

public class PDFView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPageChangeListener pageChangeListener;
    private int pageCount;
    private int currentPage;
    private int loadId;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void jumpTo(int page) {
        jumpTo(page, false);
    }

    public void jumpTo(int page, boolean withAnimation) {
        if (pageCount <= 0) {
            return;
        }
        // withAnimation is ignored and the page changes at once, unlike the library, which can
        // scroll to the page with an animation.
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    /**
     * Drops the document and the listeners; a load still running reports nothing afterwards.
     */
    public void recycle() {
        loadId++;
        pageCount = 0;
        currentPage = 0;
        pageChangeListener = null;
    }

    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener loadListener;
        private OnErrorListener errorListener;
        private OnPageChangeListener pageListener;
        private OnRenderListener renderListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        /**
         * This view handles no gestures, so there is nothing to switch.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            errorListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageListener = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            renderListener = listener;
            return this;
        }

        public void load() {
            recycle();
            pageChangeListener = pageListener;
            final int id = loadId;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PDDocument document = PDDocument.load(stream);
                        final int pages = document.getNumberOfPages();
                        PDRectangle box = pages > 0 ? document.getPage(0).getMediaBox() : PDRectangle.A4;
                        final float width = box.getWidth();
                        final float height = box.getHeight();
                        document.close();
                        deliver(id, new Runnable() {
                            @Override
                            public void run() {
                                loaded(pages, width, height);
                            }
                        });
                    } catch (final Throwable t) {
                        deliver(id, new Runnable() {
                            @Override
                            public void run() {
                                if (errorListener != null) {
                                    errorListener.onError(t);
                                }
                            }
                        });
                    } finally {
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, "PDFView-load").start();
        }

        private void deliver(final int id, final Runnable report) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (id == loadId) {
                        report.run();
                    }
                }
            });
        }

        private void loaded(int pages, float width, float height) {
            pageCount = pages;
            if (loadListener != null) {
                loadListener.loadComplete(pages);
            }
            jumpTo(0);
            // Fires as soon as loading ends, with the first page's media box size, unlike the
            // library, which reports only after the first pages are drawn; this view draws
            // nothing.
            if (renderListener != null) {
                renderListener.onInitiallyRendered(pages, width, height);
            }
        }
    }
}
