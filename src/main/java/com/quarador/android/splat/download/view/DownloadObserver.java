package com.quarador.android.splat.download.view;

import com.chad.library.a.a.c_2;

/**
 * Gets the adapter last passed to toggleDownload along with the DownloadInfo whose status changed.
 */
public interface DownloadObserver {

    void onDownloadChanged(c_2 holder,DownloadInfo info);

}
