/*
 * Fetches one page of the ad list on a worker thread and reports back through the controller's
 * handler. It first calls uploadDeviceInfo, then builds a query from the base query, a JSON output
 * flag, the device params and the page number and size. It sends that query to the ad list path
 * and posts message 0 with an error string, or 1 with the parsed offers. Every failure sets
 * controller.extraInfo before posting, so that shared field holds the latest error.
 */
package app.call.util;

import android.content.Context;
import android.os.Message;

class AdListFetchTask implements Runnable {
    final AdTaskManager controller;
    final Context context;
    final int pageNumber;
    final int pageSize;

    AdListFetchTask(
            final AdTaskManager controller,
            final Context context,
            final int pageNumber,
            final int pageSize) {
        this.controller = controller;
        this.context = context;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    @Override
    public void run() {
        String queryStr;

        // Runs before the try block, so an exception thrown here escapes run and no message is
        // posted.
        controller.uploadDeviceInfo(context);
        try {
            // device_param
            final String deviceparam = HttpClient.getDeviceParams(context);

            // Build our query string
            queryStr = controller.getBaseQuery(context) + "&out@@put=JSON".replace("@","");

            String pageNoStr = "&pn=" + pageNumber;
            String pageSizeStr = "&pagesize=" + pageSize;
            // Example: pageNumber 2 and pageSize 20 append "&" + deviceparam +
            // "&pn=2&pagesize=20".
            queryStr += "&" + deviceparam + pageNoStr + pageSizeStr;

            // Only spaces are escaped; other reserved characters in the params go out as they are.
            queryStr = queryStr.replaceAll( " " , "%20" );
            final String result = controller.httpClient.request(ApiUrls.adListUrlPath(), queryStr);

            // 保存自动参数
            final String paramPrefix = "&" + DeviceConfig.DEVICE_PARAM_KEY + "=";
            final int prefixLength = paramPrefix.length();
            // Saves the device params only when they run more than ten characters past the prefix
            // length; the saved text starts at index prefixLength - 1.
            if (deviceparam.trim().length() > 10+prefixLength) {
                final String savedParams = deviceparam.substring(prefixLength-1);
                if (savedParams!=null && !savedParams.equals("")) HttpClient.saveParams(savedParams);
            }

            final Message msg = controller.handler.obtainMessage();
            // A null or blank reply counts as a failure with what 0, and extraInfo then holds that
            // null or blank value.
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
            // Any exception, including one from parsing, posts what 0 with the exception message,
            // which may be null.
            Message msg = controller.handler.obtainMessage();
            controller.extraInfo = e.getMessage();
            msg.what = 0;
            msg.obj = controller.extraInfo;
            controller.handler.sendMessage(msg);
        }
    }
}
