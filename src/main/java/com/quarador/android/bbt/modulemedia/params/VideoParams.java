/*
 * Carries the study parameters of one courseware item. Gson fills the annotated fields from
 * lower-case JSON keys. The object travels between components as a Parcelable, and updateFrom
 * copies another instance over this one. The parcel constructor and writeToParcel must handle the
 * same fields in the same order, because a Parcel is read back by position. A new field therefore
 * has to be added at the same position in both. Each boolean travels as one byte, 1 for true and 0
 * for false.
 */
package com.quarador.android.bbt.modulemedia.params;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class VideoParams implements Parcelable
{
        @Expose
        @SerializedName("courseid")
        public String courseId;
        @Expose
        @SerializedName("cardno")
        public String cardNo;//卡号
        @Expose
        @SerializedName("studentno")
        public String studentNo;

        @Expose
        @SerializedName("pathno")
        public String pathNo;

        @Expose
        @SerializedName("cwid")
        public String cwid;

        @Expose
        @SerializedName("label")
        public String cwidName;

        public boolean dataNet;

        @Expose
        @SerializedName("ishasqa")
        public boolean hasQa;

        @Expose
        @SerializedName("isfinish")
        public boolean finished;

        @Expose
        @SerializedName("videopass")
        public boolean videoPass;

        @Expose
        @SerializedName("weburl")
        public String webUrl;

        @Expose
        @SerializedName("cwtype")
        public String cwidStyle;

        @Expose
        @SerializedName("isprestudy")
        public boolean isPrestudy;

        @Expose
        @SerializedName("courseimage")
        public String courseIcon;

        @Expose
        @SerializedName("coursetitle")
        public String courseTitle;

        /**
         * Like dataNet, this field carries no Gson annotations, yet it is parcelled, printed and
         * copied by updateFrom.
         */
        public String recordId;

        /**
         * Leaves every String null and every boolean false until they are filled in.
         */
        public VideoParams()
        {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. A byte of 0 becomes
         * false and any other byte becomes true.
         */
        private VideoParams(Parcel in)
        {
                courseId = in.readString();
                studentNo = in.readString();
                pathNo = in.readString();
                cwid = in.readString();
                cwidName = in.readString();
                dataNet = in.readByte() != 0;
                hasQa = in.readByte() != 0;
                finished = in.readByte() != 0;
                videoPass = in.readByte() != 0;
                cwidStyle = in.readString();
                courseIcon = in.readString();
                courseTitle = in.readString();
                isPrestudy = in.readByte() != 0;
                webUrl = in.readString();
                cardNo = in.readString();
                recordId = in.readString();
        }

        /**
         * Factory that Android uses to rebuild instances from a Parcel, for example when
         * PDFViewActivity reads its "video_extra_params" extra.
         */
        public static final Creator<VideoParams> CREATOR = new Creator<VideoParams>()
        {
                @Override
                public VideoParams createFromParcel(Parcel in)
                {
                        return new VideoParams(in);
                }

                @Override
                public VideoParams[] newArray(int size)
                {
                        return new VideoParams[size];
                }
        };

        /**
         * Overwrites every field from source, but only when the cwid differs. An equal cwid
         * returns false and changes nothing, and so do two null cwids, because TextUtils.equals
         * treats them as equal. After copying it returns true, which tells the caller the item
         * changed. source must not be null. Strings are shared by reference.
         */
        public boolean updateFrom(VideoParams source)
        {
                if(TextUtils.equals(source.cwid, cwid))
                {
                        return false;
                }
                recordId = source.recordId;
                courseId = source.courseId;
                cardNo = source.cardNo;
                studentNo = source.studentNo;
                pathNo = source.pathNo;
                cwid = source.cwid;
                cwidName = source.cwidName;
                dataNet = source.dataNet;
                hasQa = source.hasQa;
                finished = source.finished;
                videoPass = source.videoPass;
                webUrl = source.webUrl;
                cwidStyle = source.cwidStyle;
                isPrestudy = source.isPrestudy;
                courseIcon = source.courseIcon;
                courseTitle = source.courseTitle;
                return true;
        }

        /**
         * Returns 0 because nothing written to the parcel is a file descriptor.
         */
        @Override
        public int describeContents()
        {
                return 0;
        }

        @Override
        public String toString()
        {
                return "VideoParams{" +
                    "recordid='" + recordId + '\'' +
                    ", mCourseId='" + courseId + '\'' +
                    ", cardNo='" + cardNo + '\'' +
                    ", mStudentNo='" + studentNo + '\'' +
                    ", mPathNo='" + pathNo + '\'' +
                    ", mCwid='" + cwid + '\'' +
                    ", mCwidName='" + cwidName + '\'' +
                    ", mDataNet=" + dataNet +
                    ", mHasqa=" + hasQa +
                    ", mFinish=" + finished +
                    ", mVideopass=" + videoPass +
                    ", mWebUrl='" + webUrl + '\'' +
                    ", mCwidStyle='" + cwidStyle + '\'' +
                    ", isprestudy=" + isPrestudy +
                    ", mCourseIcon='" + courseIcon + '\'' +
                    ", mCourseTitle='" + courseTitle + '\'' +
                    '}';
        }

        /**
         * The order here defines the layout that the private constructor reads back. flags is not
         * used.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
                dest.writeString(courseId);
                dest.writeString(studentNo);
                dest.writeString(pathNo);
                dest.writeString(cwid);
                dest.writeString(cwidName);
                dest.writeByte((byte) (dataNet ? 1 : 0));
                dest.writeByte((byte) (hasQa ? 1 : 0));
                dest.writeByte((byte) (finished ? 1 : 0));
                dest.writeByte((byte) (videoPass ? 1 : 0));
                dest.writeString(cwidStyle);
                dest.writeString(courseIcon);
                dest.writeString(courseTitle);
                dest.writeByte((byte) (isPrestudy ? 1 : 0));
                dest.writeString(webUrl);
                dest.writeString(cardNo);
                dest.writeString(recordId);
        }
}
