/*
 * Bridges Weex study pages to the media module. toStudy passes course JSON to StudyEntry,
 * quitStudyIfNeed dismisses the floating audio window, and studyInBackground reports whether that
 * window is showing.
 */
package com.quarador.android.rf.splatweex.module;

import android.text.TextUtils;

import com.quarador.android.bbt.modulemedia.StudyEntry;
import com.quarador.android.bbt.modulemedia.audio.weight.AudioFloatManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public final class BYStudyModule extends WXModule {

    @JSMethod(uiThread = true)
    public boolean isCachedCurrentCourse(String currentCourseData) {
        return false;
    }

    @JSMethod(uiThread = true)
    public void cacheCurrentCoruseData(String currentCourseData, String newCataLogData) {

    }

    @JSMethod(uiThread = true)
    public void clearCurrentCataLogData(String currentCourseData) {

    }

    @JSMethod(uiThread = true)
    public void toStudy(String cursEntityMap) {
        // A null or empty payload returns before StudyEntry is reached, so nothing is started.
        if (TextUtils.isEmpty(cursEntityMap))
            return;
        StudyEntry.startStudyFromJson(cursEntityMap);
    }

    @JSMethod(uiThread = true)
    public void quitStudyIfNeed() {
        AudioFloatManager.dismiss();
    }

    @JSMethod(uiThread = true)
    public void studyInBackground(JSCallback cb) {
        // The callback gets AudioFloatManager's showing flag as a boolean; a null callback gets no
        // reply.
        if (cb != null)
            cb.invoke(AudioFloatManager.isShowing());
    }
}
