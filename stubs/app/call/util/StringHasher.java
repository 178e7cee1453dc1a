/*
 * Part of the stand-in for the event (analytics) SDK whose internals sit in app.call.util
 * (DispatchHandler, UploadHandler, ErrorReportTask, InitStoreCallback, UnifiedSdkServer); the SDK
 * and its server can't be had here. Events posted to EventBus wait in EventStore; once the store is
 * started, EventDispatcher hands them in batches to ReportUploader, which keeps the batches it
 * delivers in memory, as the analytics stand-in AnalyticsSdk does.
 * This file: the MD5 (hex) of a text, the key under which an error is reported once.
 */
package app.call.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class StringHasher {
    private StringHasher() {
    }

    /** A null text hashes as "null". */
    static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
