package app.call.util;

import static org.junit.Assert.assertTrue;

import com.billion.yishow.TestHost;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the reward wall's tests share. */
public final class WallTests {

    private WallTests() {
    }

    /** Lets time pass until done holds (the server gets real time to answer), at most a minute of the app's time. */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            TestHost.idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Tests share the app's classes, as one process would: this forgets what an earlier test left
     * in them, the wall session and the download wall's offers (fetched and saved for that test's
     * device).
     */
    public static void forget() throws ReflectiveOperationException {
        set(WallSession.class, null, "wallUser", null);
        TokenManager.saveToken(null);
        WallDownloadHelper helper = WallDownloadHelper.getInstance();
        for (String list : new String[] {"downloadList", "pendingListeners", "downloading"}) {
            ((List<?>) field(WallDownloadHelper.class, list).get(helper)).clear();
        }
        set(WallDownloadHelper.class, helper, "context", null);
        set(WallDownloadHelper.class, helper, "fetching", false);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(owner, value);
    }
}
