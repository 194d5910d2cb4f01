/*
 * A PDFView that loads a document from an InputStream only while attached to a window, with
 * swiping disabled and itself registered as load, error, page-change and render listener.
 * LoadHandler delivers the stream. loadFromStream shows a toast when the stream is null, and
 * otherwise builds a configurator from it and starts loading. The listener callbacks have empty
 * bodies, so load results and errors have no further effect here.
 */
package com.quarador.android.bbt.modulebase.widget.pdf;

import android.content.Context;
import android.util.AttributeSet;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;

import java.io.InputStream;

public final class PDFWidget
        extends PDFView
        implements OnErrorListener, OnLoadCompleteListener, OnPageChangeListener, OnRenderListener {
    /**
     * Messages sent to this handler reach loadFromStream, while the handler keeps only a weak
     * reference back to the widget.
     */
    private final LoadHandler loadHandler = new LoadHandler(this);

    /**
     * Set before super.onAttachedToWindow and cleared before super.onDetachedFromWindow, so a
     * stream arriving after detach is ignored rather than loaded.
     */
    private boolean attached;

    public PDFWidget(
            final Context context
            , final AttributeSet set
    ) {
        super(context, set);
    }

    /**
     * load() comes last because the swipe setting and listeners are read from the configurator
     * when loading starts.
     */
    private void configureView(
            final PDFView.Configurator configurator) {
        configurator.enableSwipe(false);
        configurator.onLoad(this);
        configurator.onError(this);
        configurator.onPageChange(this);
        configurator.onRender(this);
        configurator.load();
    }

    @Override
    public void onInitiallyRendered(final int page, final float positionOffset,
                  final float positionOffsetPixels) {
    }

    @Override
    public void onPageChanged(
            final int currentPage, final int totalPages) {
    }

    @Override
    public void loadComplete(final int page) {
    }

    @Override
    public void onError(final Throwable thrown) {
    }

    public void loadFromStream(final InputStream source) {
        if (!attached)
            return;

        if (null == source) {
            // A null stream is the failure case LoadHandler sends for what -1.
            ToastUtils.showText("文件加载失败");
            return;
        }
        configureView(fromStream(source));
    }

    @Override
    protected void onAttachedToWindow() {
        attached = true;

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;

        super.onDetachedFromWindow();
    }

}
