/*
 * Carries one camera option, which facing to open, as a Parcelable so it can travel in an Intent
 * or Bundle. The parcel holds a single int.
 */
package com.quarador.android.camera;

import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of the camera preview; by default the front camera, for face capture.
 */
public class CameraParams implements Parcelable {

    public int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    public CameraParams() {
    }

    /**
     * Reads back the one int that writeToParcel wrote; if fields are added, both must keep the
     * same order.
     */
    protected CameraParams(Parcel in) {
        facing = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(facing);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraParams> CREATOR = new Creator<CameraParams>() {
        @Override
        public CameraParams createFromParcel(Parcel in) {
            return new CameraParams(in);
        }

        @Override
        public CameraParams[] newArray(int size) {
            return new CameraParams[size];
        }
    };
}
