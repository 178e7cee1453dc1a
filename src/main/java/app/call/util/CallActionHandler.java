/*
 * Callbacks a call screen invokes when the user answers or refuses.
 */
package app.call.util;

public interface CallActionHandler {

    void answer();

    void refuse();
}
