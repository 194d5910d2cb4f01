/*
 * Parcelable options for the album screen, holding only the pick limit as one int. SingleSession
 * passes it as an Intent extra with a limit of 1.
 */
package com.quarador.android.photowall.filer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of the album screen.
 */
public class AlbumParams implements Parcelable {

    /** How many pictures may be picked. */
    public int maxCount;

    public AlbumParams(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Reads the field in the same order writeToParcel writes it.
     */
    protected AlbumParams(Parcel in) {
        maxCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumParams> CREATOR = new Creator<AlbumParams>() {
        @Override
        public AlbumParams createFromParcel(Parcel in) {
            return new AlbumParams(in);
        }

        @Override
        public AlbumParams[] newArray(int size) {
            return new AlbumParams[size];
        }
    };
}
