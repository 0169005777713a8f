package com.example.x6.configurationmaintenance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import com.example.x6.configurationmaintenance.DataBase.ServiceDaemon.ServiceDaemonDatabaseManager;
import com.example.x6.configurationmaintenance.DataBase.ServiceDaemon.ServiceDaemonDatabaseOperation;
import com.example.x6.configurationmaintenance.DataBase.TimeTick.DatabaseManager;
import com.example.x6.configurationmaintenance.DataBase.TimeTick.DatabaseOpration;
import com.example.x6.configurationmaintenance.Module.LogOperationManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: waiting on the app's worker threads, clicks as a user makes them. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, as the app's threads post to it. */
    public static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            Thread.sleep(50);
        }
    }

    /** Taps a row of a preference screen through its list, as a user does. */
    public static void click(PreferenceActivity activity, Preference preference) {
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                activity.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("not on the screen: " + preference.getKey());
    }

    /** The app keeps its databases and log manager in singletons; each test starts with new ones. */
    public static void resetSingletons() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[] {DatabaseOpration.class, DatabaseManager.class,
                ServiceDaemonDatabaseOperation.class, ServiceDaemonDatabaseManager.class, LogOperationManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static String read(String path) throws java.io.IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
