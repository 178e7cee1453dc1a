/*
 * One URL constant; its always-true comparison means a system property, or its default, supplies
 * it.
 */
package app.call.util;

public class ApiUrls2 {

    public final static String crazy777Url = "https://api.rewardapp.example".equals("https://api.rewardapp.example")
            ? System.getProperty("yishow.crazy777.url", "http://www.rewardapp.example/crazy777") : "http://192.168.0.33:9079/crazy777";
}
