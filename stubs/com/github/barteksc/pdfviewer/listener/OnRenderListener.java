// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.listener.OnRenderListener (not served by a
// registry); PDFView in stubs/ reports to it.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
