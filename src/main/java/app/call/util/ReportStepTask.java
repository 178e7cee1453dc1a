/*
 * Sends a step report for a session. It appends the session id and step to the base query and
 * passes the result with the install URL to DevInit.a, on whatever thread runs it.
 */
package app.call.util;

import android.content.Context;

import com.dlnetwork.DevInit;

class ReportStepTask implements Runnable {
    final AdTaskManager controller;
    final Context context;
    final String sessionId;
    final String step;

    ReportStepTask(
            final AdTaskManager controller,
            final Context context,
            final String sessionId,
            final String step) {
        this.controller = controller;
        this.context = context;
        this.sessionId = sessionId;
        this.step = step;
    }

    @Override
    public void run() {
        String queryStr = controller.getBaseQuery(context) +
        	("&a@d_XXid=".replace("@","").replace("X","") + sessionId + "&step=" + step);
        // Any result of this call is ignored, so the caller gets no word of success or failure.
        DevInit.a(context, ApiUrls.installUrl ,queryStr);
    }

}
