/*
 * Part of the stand-in for the offer-wall SDK (its internals sit in app.call.util; the SDK itself
 * can't be had here): the addresses of its server. That server can't be had either, so the base is a
 * setting, the system property "offerwall.server" (for example http://127.0.0.1:8080); unset, every
 * address is empty and HttpClient.request fails without touching the network.
 */
package app.call.util;

final class ApiUrls {
    private static final String BASE = System.getProperty("offerwall.server", "");

    /** Where a step of an offer (ReportStepTask, through DevInit) is reported. */
    static final String installUrl = url("/install");

    private ApiUrls() {
    }

    static String adListUrlPath() {
        return url("/ad/list");
    }

    static String taskListUrlPath() {
        return url("/task/list");
    }

    static String deviceInfoUrlPath() {
        return url("/device");
    }

    private static String url(String path) {
        return BASE.isEmpty() ? "" : BASE + path;
    }
}
