/*
 * Parcelable bundle of launch options for the web page activity. Fields are written in a fixed
 * order. The bridge class is written as its name, and a parcel-built copy reads that name into the
 * private extra field, so webClass is set on the sender side and getExtra is read on the receiver
 * side.
 */
package com.quarador.android.bbt.modulebase.base.web.bbwebsupport;

import android.os.Parcel;

import com.quarador.android.bbt.modulebase.base.parcelable.BaseParcelable;
import com.quarador.android.bbt.modulebase.base.web.core.client.BaseBridge;
import com.quarador.android.bbt.modulebase.util.log.Logger;

public final class WebParams extends BaseParcelable {

    public String url;

    @Deprecated
    public String title;

    public boolean showShare;

    private String extra;

    public boolean finishOnBack;

    public Class<? extends BaseBridge> webClass;

    public WebParams() {
        Logger.error("WebParams", "new WebParams");
    }

    /**
     * Reads must match the write order in writeToParcel; the fourth slot holds the bridge class
     * name. webClass is not set here, so it is null on a copy built from a parcel.
     */
    protected WebParams(Parcel in) {
        url = in.readString();
        title = in.readString();
        showShare = in.readByte() != 0;
        extra = in.readString();
        finishOnBack = in.readByte() != 0;
    }

    public static final Creator<WebParams> CREATOR = new Creator<WebParams>() {
        @Override
        public WebParams createFromParcel(Parcel in) {
            return new WebParams(in);
        }

        @Override
        public WebParams[] newArray(int size) {
            return new WebParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isCacheable returns false here, so the base check never throws for this type.
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeByte((byte) (showShare ? 1 : 0));
        // The bridge class travels by name and is read back into extra.
        dest.writeString(webClass != null ? webClass.getName() : "");
        dest.writeByte((byte) (finishOnBack ? 1 : 0));
    }

    public String getExtra() {
        return extra;
    }
}
