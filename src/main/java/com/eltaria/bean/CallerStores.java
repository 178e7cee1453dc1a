/*
 * Parcelable holder pairing a list of Video entries with a time string, so the pair can travel
 * between Android components inside a Parcel. writeToParcel and the Parcel constructor must keep
 * the same field order, list first and then time, because a Parcel is read back strictly in the
 * order it was written.
 */
package com.eltaria.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollavex.global.table.Video;

import java.util.List;

public class CallerStores implements Parcelable {
    private List<Video> callerstore;
    private String time;

    public List<Video> getCallerstore() {
        return callerstore;
    }

    public void setCallerstore(List<Video> callerstore) {
        this.callerstore = callerstore;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    @Override
    public String toString() {
        return "CallerStores{" +
                "callerstore=" + callerstore +
                ", time='" + time + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores a null list as a -1 count, which createTypedArrayList reads back
        // as null, so a null list survives the round trip.
        dest.writeTypedList(this.callerstore);
        dest.writeString(this.time);
    }

    public CallerStores() {
    }

    protected CallerStores(Parcel in) {
        // Video.CREATOR rebuilds each element, so Video must stay Parcelable for this to work.
        this.callerstore = in.createTypedArrayList(Video.CREATOR);
        this.time = in.readString();
    }

    public static final Parcelable.Creator<CallerStores> CREATOR = new Parcelable.Creator<CallerStores>() {
        @Override
        public CallerStores createFromParcel(Parcel source) {
            return new CallerStores(source);
        }

        @Override
        public CallerStores[] newArray(int size) {
            return new CallerStores[size];
        }
    };
}
