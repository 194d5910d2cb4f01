/*
 * Gives outside callers two ways to open a course: one takes a ready VideoParams, the other parses
 * one from a JSON string. Both apply the same rule. A course of type "15", which MediaLauncher
 * opens in AudioActivity, may always start. Any other type is refused with a toast while the audio
 * floating window is showing. An allowed course is launched from the activity the tracker reports
 * as current; if there is none, nothing happens and no message is shown.
 */
package com.quarador.android.bbt.modulemedia;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quarador.android.bbt.modulebase.util.ActivityTracker;
import com.quarador.android.bbt.modulebase.util.JsonUtils;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulemedia.audio.weight.AudioFloatManager;
import com.quarador.android.bbt.modulemedia.params.VideoParams;

//外部传递数据入口
public class StudyEntry {

    // 外部调用入口，自动选择学习类型
    public static void startStudy(VideoParams params) {
        // Audio may start while the floating audio window is up, so a new audio course is not
        // blocked by the old one.
        boolean isAudio = TextUtils.equals(params.cwidStyle, "15");
        if (isAudio || !AudioFloatManager.isShowing()) {
            // A null current activity ends the call silently, with no toast and no launch.
            Activity act = ActivityTracker.getInstance().getCurrentActivity();
            if (act != null) {
                MediaLauncher.startVideo(act, params);
            }
        } else {
            ToastUtils.showText("当前正在学习音频课件，请稍后再试...");
        }
    }

    // 外部调用入口，支持 JSON 字符串
    public static void startStudyFromJson(String str) {
        // The raw string is logged before the empty check, so empty input is logged too.
        Log.e("EntryStudyBefore", "params: " + str);
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // Malformed JSON that makes the parser return null is caught by the check below; the rest
        // repeats startStudy's rule on the parsed params.
        VideoParams params = JsonUtils.fromJson(str, new TypeToken<VideoParams>() {}.getType());
        if (params == null) {
            ToastUtils.showText("VideoParams转换失败");
            return;
        }
        boolean isAudio = TextUtils.equals(params.cwidStyle, "15");
        if (isAudio || !AudioFloatManager.isShowing()) {
            Activity act = ActivityTracker.getInstance().getCurrentActivity();
            if (act != null) {
                MediaLauncher.startVideo(act, params);
            }
        } else {
            ToastUtils.showText("当前正在学习音频课件，请稍后再试...");
        }
    }
}
