/*
 * Exercises the scheduled reboot list and RebootService against the clock_reboot table. Tasks are
 * inserted through the DatabaseOpration singleton with hour, minute, second, a once flag and a
 * uuid. storedUuids reads the uuids straight from the table to confirm what the screen or the
 * service left behind. The list test checks the rows for stored and added tasks, the rejection of
 * a duplicate, and deletion on click. The service test checks that a reboot happens and that the
 * one-shot task which fired is removed.
 */
package com.example.x6.configurationmaintenance.Activity;

import static com.example.x6.configurationmaintenance.TestSupport.await;
import static com.example.x6.configurationmaintenance.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;
import android.preference.PreferenceCategory;
import android.widget.Switch;
import android.widget.TimePicker;

import com.example.x6.configurationmaintenance.DataBase.TimeTick.DatabaseHelper;
import com.example.x6.configurationmaintenance.DataBase.TimeTick.DatabaseOpration;
import com.example.x6.configurationmaintenance.R;
import com.example.x6.configurationmaintenance.Service.RebootService;
import com.example.x6.configurationmaintenance.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J10 and J11: the scheduled reboot list and the service that restarts the board on time. */
@RunWith(RobolectricTestRunner.class)
public class PowerKitActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseOpration tasks;

    @Before
    public void setUp() throws Exception {
        // Resetting before initializeInstance keeps an instance built in an earlier test from
        // being reused here.
        TestSupport.resetSingletons();
        DatabaseOpration.initializeInstance(app);
        tasks = DatabaseOpration.getInstance();
    }

    private List<String> storedUuids() {
        List<String> uuids = new ArrayList<>();
        // Rows are ordered by ID so that the list comes back in a fixed order.
        try (Cursor cursor = new DatabaseHelper(app).getReadableDatabase().rawQuery("select uuid from clock_reboot order by ID", null)) {
            while (cursor.moveToNext()) {
                uuids.add(cursor.getString(0));
            }
        }
        return uuids;
    }

    @Test
    public void storedTasksAreListedNewOnesAddedOnceAndUntickingDeletes() throws Exception {
        // A false fourth argument marks a repeating task, which the screen shows with the
        // restart_repeat summary.
        tasks.insert(12, 30, 0, false, "stored");
        PowerKitActivity activity = Robolectric.buildActivity(PowerKitActivity.class).setup().get();
        PreferenceCategory list = (PreferenceCategory) activity.findPreference(app.getString(R.string.task_list));
        // Rows are filled in the background, hence the wait.
        await(() -> list.getPreferenceCount() == 1, 5);
        assertEquals("12:30", list.getPreference(0).getTitle());
        assertEquals(app.getString(R.string.restart_repeat), list.getPreference(0).getSummary());

        click(activity, activity.findPreference(app.getString(R.string.add_reboot_task)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.time_pick);
        picker.setHour(7);
        picker.setMinute(5);
        ((Switch) dialog.findViewById(R.id.aSwitch)).setChecked(true);
        dialog.findViewById(R.id.yes).performClick();
        // Hour and minute are not zero-padded, so 7 and 5 give the title 7:5, and the checked
        // switch gives the restart_once summary.
        assertEquals("7:5", list.getPreference(1).getTitle());
        assertEquals(app.getString(R.string.restart_once), list.getPreference(1).getSummary());

        click(activity, activity.findPreference(app.getString(R.string.add_reboot_task)));
        // The second dialog is confirmed as it opens, and the test expects a clash with an
        // existing task: a task_existed toast and no new row.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        await(() -> app.getString(R.string.task_existed).equals(ShadowToast.getTextOfLatestToast()), 5);
        assertEquals(2, list.getPreferenceCount());

        // Clicking row 0 unticks the 12:30 task and removes it from both the list and the table,
        // so 7:5 moves to index 0.
        click(activity, list.getPreference(0));
        assertEquals(1, list.getPreferenceCount());
        assertEquals(1, storedUuids().size());
        assertEquals("7:5", list.getPreference(0).getTitle());
    }

    @Test
    public void emptyListShowsNoTaskToast() throws Exception {
        Robolectric.buildActivity(PowerKitActivity.class).setup();
        // With no stored tasks, the screen reports that with a toast.
        await(() -> ShadowToast.showedToast(app.getString(R.string.no_restart_task)), 5);
    }

    @Test
    public void rebootServiceRestartsAtNearestTimeAndDeletesThatOneShotTask() throws Exception {
        Calendar soon = Calendar.getInstance();
        // Three seconds ahead keeps the service's wait short and makes this one-shot task the
        // nearest.
        soon.add(Calendar.SECOND, 3);
        tasks.insert(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), soon.get(Calendar.SECOND), true, "one-shot");
        Calendar later = (Calendar) soon.clone();
        // Thirty minutes later, so the repeating task must still be there after the reboot.
        later.add(Calendar.MINUTE, 30);
        // read after the one-shot task, so the last row differs from the nearest one
        tasks.insert(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), later.get(Calendar.SECOND), false, "repeating");

        Robolectric.buildService(RebootService.class, new Intent(app, RebootService.class)).create().startCommand(0, 1);
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        await(() -> !shadowOf(powerManager).getRebootReasons().isEmpty(), 10);
        assertEquals("restart", shadowOf(powerManager).getRebootReasons().get(0));
        // Only the repeating uuid should remain once the one-shot row that fired is deleted.
        await(() -> storedUuids().equals(List.of("repeating")), 5);
    }
}
