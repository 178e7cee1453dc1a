/*
 * Static helpers the tests share. server and freshServer start the server and reset it along with
 * the app's static state. idle and until advance the main looper in 50 ms steps while sleeping
 * briefly, so background threads can answer. runStartedServices creates the services the app asked
 * for, and Provider is an empty ContentProvider for tests to extend.
 */
package com.billion.yishow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.billion.yishow.server.ReplacementServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.call.util.TokenManager;
import app.call.util.WallDownloadHelper;
import app.call.util.WallSession;

/**
 * What the tests need from the Robolectric host beyond the app itself: the replacement server, a
 * media player that plays any source, time that passes, and the services the app starts.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Starts the replacement server (once) and lets every media source play for one second. */
    public static ReplacementServer server() {
        // MediaInfo(1000, 0) gives every source a one-second duration and no preparation delay, so
        // a played video ends after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return ReplacementServer.start();
    }

    /**
     * The server with no state, and the app without what an earlier test left in its statics (tests
     * share the app's classes, as one process would): the wall session and the download wall's
     * offers. As after a fresh install.
     */
    public static ReplacementServer freshServer() throws ReflectiveOperationException {
        ReplacementServer server = server();
        // The fields are reached by reflection under their names, so renaming one in the app makes
        // this throw NoSuchFieldException.
        server.reset();
        set(WallSession.class, null, "wallUser", null);
        // With no token, the next screen's login runs as a new visitor.
        TokenManager.saveToken(null);
        // The singleton is emptied in place rather than replaced, so whatever holds it keeps the
        // same instance.
        WallDownloadHelper helper = WallDownloadHelper.getInstance();
        for (String list : new String[] {"downloadList", "pendingListeners", "downloading"}) {
            ((List<?>) field(WallDownloadHelper.class, list).get(helper)).clear();
        }
        set(WallDownloadHelper.class, helper, "context", null);
        set(WallDownloadHelper.class, helper, "fetching", false);
        return server;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(owner, value);
    }

    /** Lets time pass until done holds (the server gets real time to answer), at most a minute of the app's time. */
    public static void until(BooleanSupplier done) {
        // 1200 steps of 50 ms give the minute of looper time; each step also sleeps 10 ms, so the
        // real wait is at least about 12 s before the final check fails.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Lets ms of time pass, in steps: the main looper runs what falls due (animations, delayed
     * posts) while background threads (network, database) get real time to answer.
     */
    public static void idle(long ms) {
        // idle(2000) runs 40 steps and sleeps 400 ms in all. idle(0) runs no step, but the final
        // idle still runs what is due now.
        for (long passed = 0; passed < ms; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the remaining time, including the final idle,
                // is skipped.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Runs what background threads posted during the last sleep, due at the current time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates and starts every service the app asked Android to start since the last call. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each start request is consumed once. The service class is loaded by the component's
        // name, created, and given one start command with flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** A content provider that answers nothing: tests override what their provider serves. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; every query then yields a null cursor
            // and every write 0 or null.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
