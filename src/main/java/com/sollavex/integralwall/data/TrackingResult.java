/*
 * Carries the coins earned by one tracking report and the task's new progress. It is Parcelable,
 * so it can travel in an Intent or a Bundle. The parcel holds, in order: code, msg, a presence
 * byte, then uaStatus and awardAmount only when data exists.
 */
package com.sollavex.integralwall.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of POST /api/v1/ua/tracking: the coins a report earned ("data.awardAmount") and the task's
 * progress after it ("data.uaStatus", a UaStatus in JSON).
 */
public class TrackingResult extends WallResult implements Parcelable {
    public Data data;

    public TrackingResult() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The flag byte tells whether
     * data follows, so a null data round-trips as null.
     */
    protected TrackingResult(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        if (in.readByte() != 0) {
            data = new Data();
            data.uaStatus = in.readString();
            data.awardAmount = in.readInt();
        }
    }

    public Data getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
        // One byte flags whether data follows. Reordering any write here without the same change
        // in the constructor corrupts the read.
        dest.writeByte((byte) (data != null ? 1 : 0));
        if (data != null) {
            dest.writeString(data.uaStatus);
            dest.writeInt(data.awardAmount);
        }
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    public static final Creator<TrackingResult> CREATOR = new Creator<TrackingResult>() {
        @Override
        public TrackingResult createFromParcel(Parcel in) {
            return new TrackingResult(in);
        }

        @Override
        public TrackingResult[] newArray(int size) {
            return new TrackingResult[size];
        }
    };

    public static class Data {
        public String uaStatus;
        public int awardAmount;
    }
}
