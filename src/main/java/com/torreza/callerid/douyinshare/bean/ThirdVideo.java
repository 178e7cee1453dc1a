/*
 * A Parcelable holder for one video's id, cover image URL, playback URL and pixel width and
 * height, filled through setters and carried between components inside Intents or Bundles.
 * writeToParcel flattens the fields, and CREATOR rebuilds an object from a Parcel through the
 * protected constructor.
 */
package com.torreza.callerid.douyinshare.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdVideo implements Parcelable {

    private String id;
    private String coverUrl;
    private String url;
    private int width;
    private int height;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DouyinVideo{" +
                "id='" + id + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor, so no special marshalling
        // flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here, three strings then two ints, must match the read order in the
        // Parcel constructor exactly; changing a field on only one side shifts every later value.
        dest.writeString(this.id);
        dest.writeString(this.coverUrl);
        dest.writeString(this.url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public ThirdVideo() {
    }

    protected ThirdVideo(Parcel in) {
        this.id = in.readString();
        this.coverUrl = in.readString();
        this.url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild instances; newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator<ThirdVideo> CREATOR = new Parcelable.Creator<ThirdVideo>() {
        @Override
        public ThirdVideo createFromParcel(Parcel source) {
            return new ThirdVideo(source);
        }

        @Override
        public ThirdVideo[] newArray(int size) {
            return new ThirdVideo[size];
        }
    };
}
