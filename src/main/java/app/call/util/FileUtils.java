/*
 * String helpers that name the files a downloaded video and its extracted sound are kept under;
 * neither helper touches the disk.
 */
package app.call.util;

public class FileUtils {

    /**
     * The file name a downloaded video is kept under: the last path segment of the url, e.g.
     * "https://host/v/abc.mp4?t=1" gives "abc.mp4". A url whose path ends without a name with an
     * extension (share links such as ".../play/?video_id=1") gets a name made from the whole url,
     * so two such videos don't share one file.
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        // Whichever of '?' or '#' comes first ends the path: "a.mp4#x?y" keeps "a.mp4".
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        path = path.substring(0, end);
        String name = path.substring(path.lastIndexOf('/') + 1);
        // This also catches a name with no dot at all, an empty name from a trailing '/', and a
        // name starting with a dot such as ".mp4".
        if (name.indexOf('.') <= 0) {
            // toHexString prints a negative hash as unsigned, so the name has no minus sign.
            return Integer.toHexString(url.hashCode()) + ".mp4";
        }
        return name;
    }

    /**
     * The path of the audio track extracted beside a video: the same path with the extension
     * ".mp3", e.g. "/cache/abc.mp4" gives "/cache/abc.mp3".
     */
    public static String getAudioNameFromVideoName(String videoPath) {
        int dot = videoPath.lastIndexOf('.');
        // A dot that appears only in a directory does not count: "/cache.d/abc" gives
        // "/cache.d/abc.mp3".
        if (dot <= videoPath.lastIndexOf('/')) {
            return videoPath + ".mp3";
        }
        return videoPath.substring(0, dot) + ".mp3";
    }
}
