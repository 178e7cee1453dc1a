/*
 * Pairs an event key with a value turned to text once: 3 becomes "3" and a null value becomes
 * "null".
 */
package app.call.util;

/**
 * One key/value pair of a custom event; the value is reported as its text.
 */
public class StatParameter {
    public final String key;
    public final String value;

    public StatParameter(String key, Object value) {
        this.key = key;
        this.value = String.valueOf(value);
    }
}
