/*
 * Fallback AuthListener that sets user id, card number and user name to empty strings, leaves
 * mobile null, and ignores both login outcomes.
 */
package com.quarador.android.rf.pmbridge.weex.login;

import android.support.annotation.NonNull;

final class DefaultAuthListener implements AuthClient.AuthListener {

    @Override
    public void onFillParams(@NonNull AuthClient.AuthParams authParams) {
        authParams.setUserId("");
        authParams.setCardNo("");
        authParams.setUserName("");
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailed(String resultDesc) {
    }
}
