/*
 * Runs as an AsyncTask. It fetches a share URL's page in the background and hands the page to
 * DouyinParser only when the page mentions video_id. The outcome goes to ParseCallback on the main
 * thread. Any exception while fetching or parsing is printed and becomes a null result, so the
 * callback gets parseFailed.
 */
package app.call.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.torreza.callerid.douyinshare.bean.ThirdVideo;

public class DouyinParseTask extends AsyncTask<String, Void, ThirdVideo> {
    private ParseCallback callback;

    public DouyinParseTask(ParseCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ThirdVideo doInBackground(String... params) {
        return parseInBackground(params);
    }

    protected ThirdVideo parseInBackground(String... params) {
        ThirdVideo video = null;
        // execute needs at least one argument, because params[0] is read outside the try. Only the
        // first argument is used.
        String shareUrl = params[0];
        if (shareUrl != null) {
            try {
                String html = HttpClient2.getInstance().syncGet(shareUrl, null);
                // A page that is empty or lacks video_id skips parsing and yields null.
                if (!TextUtils.isEmpty(html) && html.contains("video_id")) {
                    video = DouyinParser.parseVideo(html);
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
        // A null result covers every failure path above: a null URL, an unusable page and a caught
        // exception.
        if (video != null) {
            Logger.d("ParserDouyinTask", "抖音结果：" + video.toString());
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
