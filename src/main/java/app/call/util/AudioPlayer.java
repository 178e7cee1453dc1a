/*
 * Plays a bundled asset sound once without waiting for it, and the player releases itself.
 */
package app.call.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer {

    /**
     * Plays a sound from the app's assets once; the player is released when it completes or fails.
     * Throws when the asset is missing or can't be played.
     */
    public static void playAudioFromAsset(String assetName) throws IOException {
        MediaPlayer player = new MediaPlayer();
        // openFd works only for assets stored uncompressed in the APK; other assets throw.
        try (AssetFileDescriptor fd = ContextUtils.getAppContext().getAssets().openFd(assetName)) {
            // The offset and length pick out the asset inside the APK file that the descriptor
            // points into.
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setOnCompletionListener(MediaPlayer::release);
            // Returning true marks the error as handled, so the completion listener does not also
            // run and release the player a second time.
            player.setOnErrorListener((mp, what, extra) -> {
                mp.release();
                return true;
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
    }
}
