/*
 * Parses a share link with two background requests. First it fetches the share page and pulls the
 * video id from it. Then it calls a JSON endpoint whose query carries a random r value and a
 * checksum s, and hands the reply to XiguaParser. The result reaches ParseCallback on the main
 * thread. A page without videoId, a null reply, a null from the parser or any exception all end in
 * parseFailed.
 */
package app.call.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.torreza.callerid.douyinshare.bean.ThirdVideo;

import java.util.zip.CRC32;

public class XiguaParseTask extends AsyncTask<String, Void, ThirdVideo> {
    private ParseCallback callback;

    public XiguaParseTask(ParseCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ThirdVideo doInBackground(String... params) {
        return parseInBackground(params);
    }

    protected ThirdVideo parseInBackground(String... params) {
        ThirdVideo video = null;
        String shareUrl = params[0];
        if (shareUrl != null) {
            try {
                String html = HttpClient2.getInstance().syncGet(shareUrl, null);
                // The page must mention videoId before the second request is made.
                if (!TextUtils.isEmpty(html) && html.contains("videoId")) {
                    String id = XiguaParser.parseVideoID(html);
                    // get api url
                    String r = RandomUtils.getRandomString();
                    CRC32 crc = new CRC32();
                    // A null id, from a page where the pattern finds nothing, is formatted as the
                    // text null in the path.
                    String info = String.format("/video/urls/v/1/toutiao/mp4/%s?r=%s", id, r);
                    // s is the CRC32 of the path-and-query text exactly as it is sent, taken
                    // before &s= is appended. getBytes uses the platform default charset, and
                    // getValue gives an unsigned value from 0 to 4294967295, written in decimal.
                    crc.update(info.getBytes());
                    String s = "" + crc.getValue();
                    String apiUrl = "http://i.snssdk.com" + info + "&s=" + s;
                    // get data from api url
                    String apiJson = HttpClient2.getInstance().syncGet(apiUrl, null);
                    // Only a null reply is skipped here. An empty reply reaches the parser, where
                    // JSON parsing throws and the catch below handles it.
                    if (apiJson != null) {
                        video = XiguaParser.parseVideo(apiJson);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return video;
    }

    @Override
    protected void onPostExecute(ThirdVideo video) {
        deliverResult(video);
    }

    /**
     * delivers the result of parse task to the callback.
     *
     * @param video the parsed video, or null if parsing failed
     */
    protected void deliverResult(ThirdVideo video) {
        super.onPostExecute(video);
        if (video != null) {
            Logger.d("ParserXiguaTask", "西瓜结果：" + video.toString());
            if (callback != null) {
                callback.parseSuccess(video);
            }
        } else {
            if (callback != null) {
                callback.parseFailed();
            }
        }
    }
}
