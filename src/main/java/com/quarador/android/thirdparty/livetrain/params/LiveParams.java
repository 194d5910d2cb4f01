/*
 * Carries a user's identity and contact fields as a Parcelable so they can be passed between
 * Android components. writeToParcel writes the seven fields in a fixed order, and the private
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.quarador.android.thirdparty.livetrain.params;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveParams implements Parcelable {
    public String userId;
    public String phoneNum;//电话号码
    public String loginName;//用户名称
    public String realName;//真实姓名
    public String idCardNo;//身份证号码
    /**
     * This is the only int field, and it is written and read as an int.
     */
    public int comFrom;//comfrom
    public String nickName;//nickname

    public LiveParams() {
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names that differ from the field names, and null fields print
        // as "null".
        return "LiveParams{" +
                "mUserId='" + userId + '\'' +
                ", mPhoneNum='" + phoneNum + '\'' +
                ", mLoginName='" + loginName + '\'' +
                ", mRealName='" + realName + '\'' +
                ", mUserSFZH='" + idCardNo + '\'' +
                ", mComfrom='" + comFrom + '\'' +
                ", mNickName='" + nickName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly, because reordering or adding a
        // field on only one side shifts every later value.
        dest.writeString(userId);
        dest.writeString(phoneNum);
        dest.writeString(loginName);
        dest.writeString(realName);
        dest.writeString(idCardNo);
        dest.writeInt(comFrom);
        dest.writeString(nickName);
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate typed arrays.
     */
    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel source) {
            return new LiveParams(source);
        }

        @Override
        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };

    private LiveParams(Parcel in) {
        userId = in.readString();
        phoneNum = in.readString();
        loginName = in.readString();
        realName = in.readString();
        idCardNo = in.readString();
        // comFrom is read with readInt to match the writeInt call at the same position.
        comFrom = in.readInt();
        nickName = in.readString();
    }
}
