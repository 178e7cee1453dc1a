/*
 * Reports a throwable at most once per message, as an sdk/error event on the EventBus carrying its
 * type, message and stack trace, addressed to the current server endpoint.
 */
package app.call.util;

import java.util.Map;
import java.util.TreeMap;

final class ErrorReportTask implements Runnable {
    final Throwable throwable;

    ErrorReportTask(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public void run() {
        // Any failure while reporting is swallowed, so run never throws.
        try {
            // each distinct message is reported only once
            String messageKey = StringHasher.hash(this.throwable.getMessage());
            if (!SdkErrorReporter.reportedErrors.contains(messageKey)) {
                EventMessage event = new EventMessage();
                event.category = "sdk";
                event.action = "error";
                Map property = new TreeMap<>();
                property.put("type", throwable.toString());
                property.put("msg", throwable.getMessage());
                property.put("stack", SdkErrorReporter.getStackTrace(throwable));
                event.extras = property;
                event.header = ServerEndpoint.current;
                EventBus.getInstance().post(event);
                // The key is stored only after a successful post, so a failure before this point
                // lets a later report retry.
                SdkErrorReporter.reportedErrors.add(messageKey);
            }
        } catch (Throwable e) {
        }
    }
}
