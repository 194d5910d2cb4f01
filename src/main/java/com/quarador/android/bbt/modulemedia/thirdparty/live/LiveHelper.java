/*
 * Builds a launch intent for the live app package and fills a LiveParams extra from the current
 * user map, so the other app opens with the signed-in user's details.
 */
package com.quarador.android.bbt.modulemedia.thirdparty.live;

import android.app.Activity;
import android.content.Intent;

import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.quarador.android.thirdparty.livetrain.params.LiveParams;

import java.util.Map;

public final class LiveHelper {

    /**
     * Starts the installed live app with the signed-in user's data; does nothing when it is not
     * installed.
     */
    public static void openLiveApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.quarador.livetraining");
        // A null launch intent means the package is absent or has no launcher activity.
        if (intent == null) {
            return;
        }
        LiveParams params = new LiveParams();
        Map<String, Object> user = UserDataManager.getInstance().getUserMap();
        // With no user map, the app still starts, but with an empty LiveParams.
        if (user != null) {
            params.userId = text(user.get("userid"));
            params.phoneNum = text(user.get("mobile"));
            params.loginName = text(user.get("username"));
            params.realName = text(user.get("personname"));
            params.idCardNo = text(user.get("cardno"));
            params.nickName = text(user.get("nickname"));
            Object comFrom = user.get("comfrom");
            // comfrom is used only if it is numeric; for example, a Long 3 becomes 3, while a
            // string or a missing value gives 0.
            params.comFrom = comFrom instanceof Number ? ((Number) comFrom).intValue() : 0;
        }
        intent.putExtra("live_params", params);
        activity.startActivity(intent);
    }

    /**
     * Converts any value to its string form but keeps null as null rather than the text "null".
     */
    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
