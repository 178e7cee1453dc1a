/*
 * Part of the stand-in for the event (analytics) SDK whose internals sit in app.call.util
 * (DispatchHandler, UploadHandler, ErrorReportTask, InitStoreCallback, UnifiedSdkServer); the SDK
 * and its server can't be had here. Events posted to EventBus wait in EventStore; once the store is
 * started, EventDispatcher hands them in batches to ReportUploader, which keeps the batches it
 * delivers in memory, as the analytics stand-in AnalyticsSdk does.
 * This file: the events waiting to be sent, and the start of their dispatch.
 */
package app.call.util;

import java.util.ArrayList;
import java.util.List;

final class EventStore {
    private static final List<EventMessage> PENDING = new ArrayList<>();
    private static EventDispatcher dispatcher;

    private EventStore() {
    }

    /**
     * Sends to the given server from now on. With immediate the waiting events go out at once;
     * otherwise the dispatcher reloads, sends them and then sends every ten minutes.
     */
    static synchronized void start(boolean immediate, ServerEndpoint endpoint) {
        ServerEndpoint.current = endpoint;
        if (dispatcher == null) {
            dispatcher = new EventDispatcher(endpoint);
        }
        dispatcher.sendDelayed(immediate ? 1 : 4, 0);
    }

    static synchronized void add(EventMessage event) {
        PENDING.add(event);
        if (dispatcher != null) {
            dispatcher.sendDelayed(1, 0);
        }
    }

    static synchronized boolean hasPending() {
        return !PENDING.isEmpty();
    }

    /** Takes every waiting event out of the store. */
    static synchronized List<EventMessage> drain() {
        List<EventMessage> events = new ArrayList<>(PENDING);
        PENDING.clear();
        return events;
    }

    /** Puts back events that could not be sent, ahead of the newer ones. */
    static synchronized void requeue(List<EventMessage> events) {
        PENDING.addAll(0, events);
    }
}
