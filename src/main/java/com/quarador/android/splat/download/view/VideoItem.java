package com.quarador.android.splat.download.view;

import com.chad.library.a.a.b.a_2;
import com.chad.library.a.a.b.c_2;

public class VideoItem extends a_2<c_2> implements c_2 {

    private String title;

    public VideoItem() {}

    /**
     * Returns 30; keep distinct from the other items' 10, 20 and 40.
     */
    @Override public int a() {
        return 30;
    }

    public void setTitle(String t) {
        title = t;
    }

    public String getTitle() {
        return title;
    }
}
