/*
 * Holds one video entry as a mutable bean that can be passed between components as a Parcelable.
 * Fields are set either all at once through the full constructor or one by one through setters. A
 * Parcel round trip rebuilds them through the protected Parcel constructor, which must read in
 * exactly the order writeToParcel writes. Identity for equals and hashCode rests on id alone, so
 * hash-based collections treat two entries with the same id as one, whatever their progress or
 * status.
 */
package com.sollavex.global.table;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class Video implements Parcelable {
    /**
     * Values stored in downloadStatus; a freshly built Video has downloadStatus 0, which matches
     * NORMAL.
     */
    public interface DownloadStatus {
        int DOWNLOADING_NORMAL = 1;
        int DOWNLOAD_FAILED = -1;
        int NORMAL = 0;
    }

    /**
     * Two fixed orientation strings; nothing in this class checks orientation against them, so
     * setOrientation accepts any value, including null.
     */
    public interface AdOrientation {
        String VERTICAL = "vertical";
        String HORIZONTAL = "horizontal";
    }

    private String id;
    /**
     * audio and sound start true, so a Video built with the no-argument constructor reports both
     * as on until they are set otherwise.
     */
    private boolean audio = true;
    private int taskId;
    private int downloadStatus;
    private String hd_url;
    private int progress;
    private boolean sound = true;
    private String orientation;
    private int position;
    private int local;
    private String videoPath;
    private String name;
    private String video_url;
    private String photo_url;
    private int index;
    /**
     * sign starts empty rather than null, so isFromShare returns false on a fresh Video; the full
     * constructor and the Parcel constructor can still leave it null.
     */
    private String sign = "";
    private boolean isad;
    private boolean isSelected;
    private boolean applyad;
    private int download_count;
    private int view_count;

    public Video(){}

    /**
     * Assigns every field from its arguments, including sign, audio and sound, so the field
     * defaults do not apply here. The parameter order differs from both the field order and the
     * Parcel order, so match arguments by name, not by position.
     */
    public Video(String id,
                 boolean audio,
                 int taskId,
                 int downloadStatus,
                 String hd_url,
                 int progress,
                 String orientation,
                 int position,
                 int local,
                 String videoPath,
                 String name,
                 String photo_url,
                 int index,
                 String sign,
                 boolean isad,
                 boolean isSelected,
                 boolean applyad,
                 String video_url,
                 boolean sound,
                 int download_count,
                 int view_count) {
        this.id = id;
        this.index = index;
        this.audio = audio;
        this.taskId = taskId;
        this.downloadStatus = downloadStatus;
        this.hd_url = hd_url;
        this.progress = progress;
        this.orientation = orientation;
        this.position = position;
        this.local = local;
        this.videoPath = videoPath;
        this.name = name;
        this.photo_url = photo_url;
        this.sign = sign;
        this.isad = isad;
        this.isSelected = isSelected;
        this.applyad = applyad;
        this.video_url = video_url;
        this.sound = sound;
        this.download_count = download_count;
        this.view_count = view_count;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getHd_url() {
        return hd_url;
    }

    public void setHd_url(String hd_url) {
        this.hd_url = hd_url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * isSelected/setSelected and getIsSelected/setIsSelected read and write the same field, so
     * either pair can be used.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isIsad() {
        return isad;
    }

    public void setIsad(boolean isad) {
        this.isad = isad;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public boolean isApplyad() {
        return applyad;
    }

    public void setApplyad(boolean applyad) {
        this.applyad = applyad;
    }

    @Override
    public String toString() {
        return "Video{" +
                "audio=" + audio +
                ", taskId=" + taskId +
                ", downloadStatus=" + downloadStatus +
                ", hd_url='" + hd_url + '\'' +
                ", progress=" + progress +
                ", sound=" + sound +
                ", orientation='" + orientation + '\'' +
                ", position=" + position +
                ", local=" + local +
                ", videoPath='" + videoPath + '\'' +
                ", name='" + name + '\'' +
                ", video_url='" + video_url + '\'' +
                ", photo_url='" + photo_url + '\'' +
                ", index=" + index +
                ", id='" + id + '\'' +
                ", sign='" + sign + '\'' +
                ", isad=" + isad +
                ", isSelected=" + isSelected +
                ", applyad=" + applyad +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Equal for the same reference, or for the same exact class with equal ids; a subclass
        // instance never equals a Video because getClass is compared. Two entries whose ids are
        // both null compare equal, because Objects.equals treats two nulls as equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Video video = (Video) o;
        return Objects.equals(id, video.id);
    }

    // equality is by id only, so the hash must be too
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with id coming fifteenth, not
     * first. Adding, removing or reordering a field on one side without the other shifts every
     * later read and yields wrong values.
     */
    protected Video(Parcel in) {
        // Each boolean travels as one byte, written as 1 or 0; any non-zero byte reads back as
        // true.
        audio = in.readByte() != 0;
        taskId = in.readInt();
        downloadStatus = in.readInt();
        hd_url = in.readString();
        progress = in.readInt();
        sound = in.readByte() != 0;
        orientation = in.readString();
        position = in.readInt();
        local = in.readInt();
        videoPath = in.readString();
        name = in.readString();
        video_url = in.readString();
        photo_url = in.readString();
        index = in.readInt();
        id = in.readString();
        sign = in.readString();
        isad = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        applyad = in.readByte() != 0;
        download_count = in.readInt();
        view_count = in.readInt();
    }

    /**
     * Writes all twenty-one fields in a fixed order that the Parcel constructor mirrors.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (audio ? 1 : 0));
        dest.writeInt(taskId);
        dest.writeInt(downloadStatus);
        dest.writeString(hd_url);
        dest.writeInt(progress);
        dest.writeByte((byte) (sound ? 1 : 0));
        dest.writeString(orientation);
        dest.writeInt(position);
        dest.writeInt(local);
        dest.writeString(videoPath);
        dest.writeString(name);
        dest.writeString(video_url);
        dest.writeString(photo_url);
        dest.writeInt(index);
        dest.writeString(id);
        dest.writeString(sign);
        dest.writeByte((byte) (isad ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (applyad ? 1 : 0));
        dest.writeInt(download_count);
        dest.writeInt(view_count);
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds the unparceling factory through this public static field named CREATOR.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested length.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Getter-style aliases of isAudio, isIsad, isSelected, isSound and isApplyad that return the
     * same fields.
     */
    public boolean getAudio() {
        return audio;
    }

    public boolean getIsad() {
        return isad;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean getApplyad() {
        return applyad;
    }

    public boolean getSound() {
        return sound;
    }

    public int getDownload_count() {
        return download_count;
    }

    public void setDownload_count(int download_count) {
        this.download_count = download_count;
    }

    /**
     * True only when sign equals the string "3" exactly; null, empty or any other value gives
     * false. Calling equals on the literal avoids a NullPointerException when sign is null.
     */
    public boolean isFromShare() {
        return "3".equals(sign);
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }
}
