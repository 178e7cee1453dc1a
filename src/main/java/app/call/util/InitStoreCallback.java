/*
 * Reacts to the event store's setup result: on success it starts EventStore with false and the
 * endpoint given here, and on failure it posts an SDK error.
 */
package app.call.util;

final class InitStoreCallback implements StoreCallback {
    final ServerEndpoint endpoint;

    InitStoreCallback(ServerEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void onStoreSuccess() {
        try {
            EventStore.start(false, endpoint);
        } catch (Throwable e) {}
    }

    @Override
    public void onStoreFailed() {
        try {
            SdkErrorReporter.postSDKError(new Exception("init event store failed"));
        } catch (Throwable e) {
            // If posting the error itself throws, that throwable is posted instead.
            SdkErrorReporter.postSDKError(e);
        }
    }
}
