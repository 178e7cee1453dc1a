/*
 * Serves two setup needs of the call flash. The first is the list of dangerous permissions still
 * to request, built for the running API level and checked one by one. The second is the path of
 * the default video's audio, made lazily from the raw resource on first request. The video is
 * copied to a .part file and renamed, FileUtils names the audio file, and MediaUtils extracts the
 * audio. Later calls find the audio and return at once.
 */
package app.call.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.billion.yishow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the call flash needs, and the bundled default video's sound on storage.
 */
public class VideoInitializer {

    private static final String TAG = "VideoInitializer";

    /**
     * The dangerous permissions the app asks for that are not granted yet. Permissions the running
     * system doesn't have, or no longer grants (shared storage from Android 10), are left out.
     */
    public static List<String> dangerousPermissionsNotGranted() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.CALL_PHONE);
        permissions.add(Manifest.permission.READ_CALL_LOG);
        permissions.add(Manifest.permission.WRITE_CALL_LOG);
        permissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.WRITE_CONTACTS);
        // ANSWER_PHONE_CALLS and READ_PHONE_NUMBERS exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
            permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Context context = ContextUtils.getAppContext();
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked separately, so the result keeps the order of the list
            // above. An empty result means all are held, which is what hasPermissions tests.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }

    public static boolean hasPermissions() {
        return dangerousPermissionsNotGranted().isEmpty();
    }

    /**
     * The sound of the bundled default video as a file on storage, made on first use (the video is
     * copied out of the resources, then its sound taken out beside it). "" when it can't be made.
     */
    public static String getDefaultVideoLocalPath() {
        File video = new File(VideoStorage.getVIDEO_CACHE(), "video_heart.mp4");
        File audio = new File(FileUtils.getAudioNameFromVideoName(video.getAbsolutePath()));
        if (!audio.exists()) {
            // An existing video is reused. Only a missing one is copied, and a failed copy stops
            // here with the empty path.
            if (!video.exists() && !copyDefaultVideo(video)) {
                return "";
            }
            MediaUtils.extractAudio(video);
        }
        // The existence check after extraction decides the answer, so a failed extraction also
        // yields the empty string.
        return audio.exists() ? audio.getAbsolutePath() : "";
    }

    private static boolean copyDefaultVideo(File target) {
        // Writing to a .part file and renaming it keeps a cut-off copy from passing the exists
        // check above as the finished video.
        File partial = new File(target.getPath() + ".part");
        target.getParentFile().mkdirs();
        try (InputStream in = ContextUtils.getAppContext().getResources().openRawResource(R.raw.video_heart);
             OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the resource, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Logger.e(TAG, "can't copy the default video", e);
            partial.delete();
            return false;
        }
        return partial.renameTo(target);
    }
}
