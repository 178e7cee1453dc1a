/*
 * Part of the stand-in for the offer-wall SDK (its internals sit in app.call.util; the SDK itself
 * can't be had here): one offer of its lists.
 */
package app.call.util;

final class TaskInfo {
    private final String label;
    private final String description;
    private final int flags;
    final String packageName;

    TaskInfo(String label, String description, int flags, String packageName) {
        this.label = label;
        this.description = description;
        this.flags = flags;
        this.packageName = packageName;
    }

    String getLabel() {
        return label;
    }

    String getDescription() {
        return description;
    }

    int getFlags() {
        return flags;
    }
}
