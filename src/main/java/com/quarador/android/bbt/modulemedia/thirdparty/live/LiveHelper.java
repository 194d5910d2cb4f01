package com.quarador.android.bbt.modulemedia.thirdparty.live;

import android.app.Activity;

public final class LiveHelper {

    public static void openLiveApp(Activity activity) {

    }
}
