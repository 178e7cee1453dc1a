/*
 * Fetches the task list, with no paging, on a worker thread and posts the result through the
 * controller's handler. It sends what 6 with the list parsed by parseOfferList, or what 5 with an
 * error string. Like the paged fetch, it uploads device info first and records errors in
 * controller.extraInfo.
 */
package app.call.util;

import android.content.Context;
import android.os.Message;

class AltAdListFetchTask implements Runnable {
    final AdTaskManager controller;
    final Context context;

    AltAdListFetchTask(
    		final AdTaskManager controller,
    		final Context context) {
    	this.controller = controller;
        this.context = context;
    }

    @Override
    public void run() {
        String queryStr;
        controller.uploadDeviceInfo(context);
        try {
        	// Build our query string
        	queryStr = controller.getBaseQuery(context) + "&outputFF=JSON".replace("F","");

        	queryStr = queryStr.replaceAll( " " , "%20" );

        	// Unlike the paged fetch, no device params are appended here and none are saved.
        	final String result = controller.httpClient.request(ApiUrls.taskListUrlPath(), queryStr);

        	final Message msg = controller.handler.obtainMessage();
            // A null or blank reply is a failure, and extraInfo then holds that null or blank
            // value.
            if (result == null || result.trim().equals("")) {
                controller.extraInfo = result;
                msg.what = 5;
                msg.obj = controller.extraInfo;
                controller.handler.sendMessage(msg);
            } else {
                msg.what = 6;
                msg.obj = AdTaskManager.parseOfferList(context, result);
                controller.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception, parsing included, posts what 5 with the exception message.
            final Message msg = controller.handler.obtainMessage();
            controller.extraInfo = e.getMessage();
            msg.what = 5;
            msg.obj = controller.extraInfo;
            controller.handler.sendMessage(msg);
        }
    }

}
