/*
 * Part of the stand-in for the event (analytics) SDK whose internals sit in app.call.util
 * (DispatchHandler, UploadHandler, ErrorReportTask, InitStoreCallback, UnifiedSdkServer); the SDK
 * and its server can't be had here. Events posted to EventBus wait in EventStore; once the store is
 * started, EventDispatcher hands them in batches to ReportUploader, which keeps the batches it
 * delivers in memory, as the analytics stand-in AnalyticsSdk does.
 * This file: sends one batch at a time in three steps that UploadHandler runs on its own thread:
 * prepare takes the waiting events, upload delivers them as one JSON text, cleanup drops a
 * delivered batch or puts an undelivered one back in the store.
 */
package app.call.util;

import android.os.HandlerThread;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ReportUploader {
    /** The batches delivered so far: the server can't be had, so they stay here. */
    static final List<String> DELIVERED = Collections.synchronizedList(new ArrayList<String>());

    final ServerEndpoint endpoint;
    private final UploadHandler handler;
    private List<EventMessage> batch;
    private boolean delivered;

    ReportUploader(ServerEndpoint endpoint) {
        this.endpoint = endpoint;
        HandlerThread thread = new HandlerThread("event-upload");
        thread.setDaemon(true);
        thread.start();
        handler = new UploadHandler(this, thread.getLooper());
    }

    void schedule() {
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(2);
        handler.sendEmptyMessage(3);
    }

    void prepare() {
        if (batch == null) {
            batch = EventStore.drain();
            delivered = false;
        }
    }

    void upload() throws Exception {
        if (batch == null || batch.isEmpty()) {
            return;
        }
        JSONArray events = new JSONArray();
        for (EventMessage event : batch) {
            JSONObject json = new JSONObject();
            json.put("category", event.category);
            json.put("action", event.action);
            if (event.extras != null) {
                JSONObject extras = new JSONObject();
                for (Map.Entry<String, Object> entry : event.extras.entrySet()) {
                    extras.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                json.put("extras", extras);
            }
            events.put(json);
        }
        JSONObject message = new JSONObject();
        message.put("format", endpoint.getMessageFormat());
        message.put("host", endpoint.getHost());
        message.put("events", events);
        DELIVERED.add(message.toString());
        delivered = true;
    }

    void cleanup() {
        if (batch != null && !delivered) {
            EventStore.requeue(batch);
        }
        batch = null;
    }
}
