/*
 * Builds 16-digit decimal strings from one shared Random. Each digit is drawn on its own, so a
 * string can begin with 0 and still has 16 characters.
 */
package app.call.util;

import java.util.Random;

public class RandomUtils {
    private static final Random RANDOM = new Random();

    /**
     * A random string of 16 decimal digits, as sent in a request's "r" parameter.
     */
    public static String getRandomString() {
        StringBuilder builder = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            builder.append(RANDOM.nextInt(10));
        }
        return builder.toString();
    }
}
