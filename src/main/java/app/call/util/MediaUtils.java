/*
 * needsAudioExtraction picks the videos that need their sound taken out, and extractAudio does the
 * work: MediaExtractor reads samples and MediaMuxer writes them to an MPEG-4 container. Output
 * goes to a ".part" file that is renamed into place only after the muxer stops. The finally block
 * deletes whatever is left, so a failure leaves no half-written audio. Only the first audio track
 * is taken.
 */
package app.call.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.sollavex.global.table.Video;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Takes the sound out of a downloaded video, to be used as the ringtone: the audio track is copied
 * as it is (no re-encoding) into a file beside the video named by
 * FileUtils.getAudioNameFromVideoName ("abc.mp4" gives "abc.mp3").
 */
public class MediaUtils {

    private static final String TAG = "MediaUtils";

    /**
     * A downloaded video with sound needs its sound taken out; a bundled video does not.
     */
    public static boolean needsAudioExtraction(Video video) {
        return video != null && video.isSound() && video.getLocal() != 1;
    }

    /**
     * Writes the audio track of video beside it. Returns quietly (with a log) when the video has
     * no audio track or can't be read; a file only appears once it is complete.
     */
    public static void extractAudio(File video) {
        File audio = new File(FileUtils.getAudioNameFromVideoName(video.getAbsolutePath()));
        File partial = new File(audio.getPath() + ".part");
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(video.getAbsolutePath());
            int audioTrack = -1;
            MediaFormat format = null;
            // The first audio track wins: with a video track 0 and audio tracks 1 and 2, track 1
            // is used.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioTrack = i;
                    format = trackFormat;
                    break;
                }
            }
            if (audioTrack < 0) {
                Logger.w(TAG, "no audio track in " + video);
                return;
            }
            // Once the track is selected, readSampleData returns only that track's samples.
            extractor.selectTrack(audioTrack);
            muxer = new MediaMuxer(partial.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            // The buffer is big enough for the largest sample, or 256 KiB when the format does not
            // say.
            int maxSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                // A negative size means the extractor has no more samples.
                if (size < 0) {
                    break;
                }
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = extractor.getSampleTime();
                // Sync samples are flagged as key frames so the muxer records them as such.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(outTrack, buffer, info);
                // advance comes only after writing, because the same buffer is read into again.
                extractor.advance();
            }
            muxer.stop();
            muxer.release();
            // Released before the rename and set to null so that finally won't release it twice.
            muxer = null;
            if (!partial.renameTo(audio)) {
                // The partial file is still deleted in finally, so nothing is left behind.
                Logger.w(TAG, "can't move the sound to " + audio);
            }
        } catch (Exception e) {
            Logger.e(TAG, "can't take the sound out of " + video, e);
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
            // After a successful rename the partial file is gone, and this call does nothing.
            partial.delete();
        }
    }
}
