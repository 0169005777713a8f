/*
 * Drives the guarded-service screen and the restart daemon under Robolectric, using the
 * ServiceDaemonDatabaseOperation singleton that setUp rebuilds before each test. The first two
 * tests insert one row or none, build ServiceDaemonActivity, and wait on the main looper for the
 * list or toast the activity posts. The first then taps the row and confirms its dialog. The third
 * fills the shadow ActivityManager's running list with the daemon itself and one guarded service,
 * starts ServiceDaemonService, and reads the main log from its earlier length to see which
 * services were started.
 */
package com.example.x6.configurationmaintenance.Activity;

import static com.example.x6.configurationmaintenance.TestSupport.await;
import static com.example.x6.configurationmaintenance.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceCategory;

import com.example.x6.configurationmaintenance.DataBase.ServiceDaemon.ServiceDaemonDatabaseOperation;
import com.example.x6.configurationmaintenance.R;
import com.example.x6.configurationmaintenance.Service.ServiceDaemonService;
import com.example.x6.configurationmaintenance.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J13 and J14: the guarded service list and the daemon that restarts guarded services. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDaemonActivityTest {
    /**
     * Flattened ComponentName form, package before the slash and class after it; the list row's
     * summary is expected to equal this exact string.
     */
    private static final String GUARDED = "com.example.guarded/com.example.guarded.GuardedService";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceDaemonDatabaseOperation guarded;

    @Before
    public void setUp() throws Exception {
        // Must come before initializeInstance, otherwise getInstance could hand back the instance
        // a previous test created.
        TestSupport.resetSingletons();
        ServiceDaemonDatabaseOperation.initializeInstance(app);
        guarded = ServiceDaemonDatabaseOperation.getInstance();
    }

    @Test
    public void guardedServiceIsListedAndDeletedAfterConfirmation() throws Exception {
        assertEquals(ServiceDaemonDatabaseOperation.SUCCESS, guarded.insert(GUARDED));
        ServiceDaemonActivity activity = Robolectric.buildActivity(ServiceDaemonActivity.class).setup().get();
        PreferenceCategory list = (PreferenceCategory) activity.findPreference(app.getString(R.string.service_list));
        // The list fills asynchronously, so this polls for up to 5 s until there is exactly one
        // row whose summary is the flattened name.
        await(() -> list.getPreferenceCount() == 1 && GUARDED.equals(list.getPreference(0).getSummary()), 5);

        click(activity, list.getPreference(0));
        // Presses the positive button of the dialog that the row click opened. The toast, the
        // empty category and the empty getSerivceList result then show that both the row and the
        // database entry are gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.delete_sucessful).equals(ShadowToast.getTextOfLatestToast()), 5);
        assertEquals(0, list.getPreferenceCount());
        assertEquals(0, guarded.getSerivceList().length);
    }

    @Test
    public void emptyListShowsNoDaemonsToast() throws Exception {
        Robolectric.buildActivity(ServiceDaemonActivity.class).setup();
        // With nothing inserted the activity shows the no-daemons toast; showedToast matches any
        // toast shown so far, not only the latest.
        await(() -> ShadowToast.showedToast(app.getString(R.string.no_daemons)), 5);
    }

    @Test
    public void daemonStartsTheGuardedServiceThatIsNotRunningOnly() throws Exception {
        String running = "com.example.guarded/com.example.guarded.RunningService";
        guarded.insert(running);
        guarded.insert(GUARDED);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        // The running list holds the daemon's own component and RunningService, but not GUARDED,
        // so GUARDED is the only guarded service that is not running.
        for (ComponentName component : new ComponentName[] {new ComponentName(app, ServiceDaemonService.class),
                ComponentName.unflattenFromString(running)}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = component;
            services.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
        // The log length before the daemon starts; the substrings below skip everything up to it,
        // so only text written during this test is searched.
        long logStart = new java.io.File("/data/log/main").length();

        // Flags 0 and start id 1 are passed to onStartCommand.
        Robolectric.buildService(ServiceDaemonService.class, new Intent(app, ServiceDaemonService.class)).create().startCommand(0, 1);
        await(() -> {
            try {
                return TestSupport.read("/data/log/main").substring((int) logStart).contains("Start service " + GUARDED);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }, 10);
        // The running service's name must not appear anywhere in the log text written since
        // logStart.
        assertFalse(TestSupport.read("/data/log/main").substring((int) logStart).contains(running));
    }
}
