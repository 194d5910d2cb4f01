// Stand-in for the face verification SDK (com.quarador.android.face.verify.FaceVerifyManager), a
// sign-in service that is not rebuilt: it holds nothing, so release() has nothing to free.
package com.quarador.android.face.verify;

public final class FaceVerifyManager {

    private FaceVerifyManager() {
    }

    public static void release() {
    }
}
