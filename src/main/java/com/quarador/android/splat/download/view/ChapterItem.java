package com.quarador.android.splat.download.view;

import com.chad.library.a.a.b.a_2;
import com.chad.library.a.a.b.c_2;

public class ChapterItem extends a_2<c_2> implements c_2 {

    private String title;

    public ChapterItem() {}

    /**
     * Returns 20; VideoItem, DownloadItem and DocumentItem return 30, 40 and 10.
     */
    @Override public int a() {
        return 20;
    }

    public void setTitle(String t) {
        title = t;
    }

    public String getTitle() {
        return title;
    }
}
