/*
 * Callback that receives a changed DownloadInfo together with a row holder.
 */
package com.quarador.android.splat.download.view;

import com.chad.library.adapter.base.BaseViewHolder;

public interface DownloadObserver {

    void onDownloadChanged(BaseViewHolder holder,DownloadInfo info);

}
