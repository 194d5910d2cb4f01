package com.quarador.android.splat.download.view;

import com.chad.library.a.a.b.a_2;
import com.chad.library.a.a.b.c_2;

public class DocumentItem extends a_2<c_2> implements c_2 {

    private String title;

    public DocumentItem() {}

    /**
     * Returns 10; keep distinct from the other items' 20, 30 and 40.
     */
    @Override public int a() {
        return 10;
    }

    public void setTitle(String t) {
        title = t;
    }

    public String getTitle() {
        return title;
    }
}
