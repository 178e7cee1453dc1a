/*
 * Receives an async HTTP result: the response body on success, or an error message on failure.
 */
package app.call.util;

public interface HttpCallback {
    void success(String response);

    void failed(String message);
}
