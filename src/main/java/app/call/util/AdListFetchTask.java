package app.call.util;

import android.content.Context;
import android.os.Message;

/**
 * Fetches one page of the ad list on a worker thread. It posts to controller.handler either what 1
 * with the parsed list or what 0 with a failure text.
 */
class AdListFetchTask implements Runnable {
    final AdTaskManager controller;
    final Context context;
    final int pageNumber;
    final int pageSize;

    AdListFetchTask(
            final AdTaskManager controller,
            final Context context,
            final int pn,
            final int n) {
        this.controller = controller;
        this.context = context;
        this.pageNumber = pn;
        this.pageSize = n;
    }

    @Override
    public void run() {
        String queryStr;

        // This call is outside the try, so an exception here leaves run() without sending any
        // message.
        controller.uploadDeviceInfo(context);
        try {
            // device_param
            final String deviceparam = HttpClient.getDeviceParams(context);

            // Build our query string
            queryStr = controller.getBaseQuery(context) + "&out@@put=JSON".replace("@","");

            String pageNoStr = "&pn=" + pageNumber;
            String pageSizeStr = "&pagesize=" + pageSize;
            queryStr += "&" + deviceparam + pageNoStr + pageSizeStr;

            // Only spaces are escaped; every other character goes into the request unchanged.
            queryStr = queryStr.replaceAll( " " , "%20" );
            final String result = controller.httpClient.request(ApiUrls.adListUrlPath(), queryStr);

            // 保存自动参数
            final String params = deviceparam;
            final String sp0 = "&" + DeviceConfig.configValue09 + "=";
            final int sp0Len = sp0.length();
            // The tail is saved only when the params are more than 10 chars longer than the
            // prefix. For example, a 5-char prefix needs over 15 trimmed chars, and the substring
            // starts at index 4.
            if (params.trim().length() > 10+sp0Len) {
                final String xx = params.substring(sp0Len-1);
                if (xx!=null && !xx.equals("")) HttpClient.saveParams(xx);
            }

            final Message msg = controller.handler.obtainMessage();
            // A null or blank body counts as failure, so the handler gets null or blank text.
            if (result == null || result.trim().equals("")) {
                controller.extraInfo = result;
                msg.what = 0;
                msg.obj = controller.extraInfo;
                controller.handler.sendMessage(msg);
            } else {
                msg.what = 1;
                msg.obj = AdTaskManager.parseUninstalledOffers(result);
                controller.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception, including one from parsing, becomes a what-0 message whose text may
            // be null.
            Message msg = controller.handler.obtainMessage();
            controller.extraInfo = e.getMessage();
            msg.what = 0;
            msg.obj = controller.extraInfo;
            controller.handler.sendMessage(msg);
        }
    }
}
