package com.quarador.android.bbt.modulebase.widget.pdf;

import android.content.Context;
import android.util.AttributeSet;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.b.b_2;
import com.github.barteksc.pdfviewer.b.c_2;
import com.github.barteksc.pdfviewer.b.d_2;
import com.github.barteksc.pdfviewer.b.g;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;

import java.io.InputStream;

public final class PDFWidget
        extends PDFView
        implements b_2, c_2, d_2, g {
    private final LoadHandler loadHandler = new LoadHandler(this);

    private boolean attached;

    public PDFWidget(
            final Context context
            , final AttributeSet set
    ) {
        super(context, set);
    }

    private void configureView(
            final PDFView.a_2 configurator) {
        configurator.a(false);
        configurator.a((c_2) this);
        configurator.a((b_2) this);
        configurator.a((d_2) this);
        configurator.a((g) this);
        configurator.a();
    }

    @Override
    public void a(final int page, final float positionOffset,
                  final float positionOffsetPixels) {
    }

    @Override
    public void a(
            final int currentPage, final int totalPages) {
    }

    @Override
    public void a_(final int page) {
    }

    @Override
    public void a_(final Throwable thrown) {
    }

    public void loadFromStream(final InputStream source) {
        // Loads arriving while detached are dropped silently, with no toast.
        if (!attached)
            return;

        // A null stream, including the -1 message from LoadHandler, shows the failure toast.
        if (null == source) {
            ToastUtils.showText("文件加载失败");
            return;
        }
        // Registers this widget as every callback listener before the configurator's final call.
        configureView(a(source));
    }

    @Override
    protected void onAttachedToWindow() {
        // Set before super so a load posted during attach already sees the view as attached.
        attached = true;

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;

        super.onDetachedFromWindow();
    }

}
