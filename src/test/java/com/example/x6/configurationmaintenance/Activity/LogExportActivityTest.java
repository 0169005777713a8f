/*
 * Drives the log export screen under Robolectric: it taps rows, reads the toast that each action
 * ends with, and then checks the files under the log root on the sdcard. One test covers the
 * one-off log set through record, pack and clearing of both folders. The other covers continual
 * logs, which run as background processes tracked through LogOperationUtil and may be cleared only
 * once switched off.
 */
package com.example.x6.configurationmaintenance.Activity;

import static com.example.x6.configurationmaintenance.TestSupport.await;
import static com.example.x6.configurationmaintenance.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;

import com.example.x6.configurationmaintenance.R;
import com.example.x6.configurationmaintenance.TestSupport;
import com.example.x6.configurationmaintenance.Utils.LogOperationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** J15 and J16: temporary and continual logs, packed and cleared. */
@RunWith(RobolectricTestRunner.class)
public class LogExportActivityTest {
    private static final String LOGS = "/sdcard/MC_CONFIG_LOG/";
    private final Application app = RuntimeEnvironment.getApplication();
    private LogExportActivity activity;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset so that state from earlier tests does not carry over. The four
        // folders are then emptied, which relies on them existing after the activity starts,
        // because listFiles returns null for a missing folder.
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(LogExportActivity.class).setup().get();
        for (String dir : new String[] {"tempLog", "tempLogPack", "continualLog", "continualLogPack"}) {
            for (File file : new File(LOGS + dir).listFiles()) {
                file.delete();
            }
        }
    }

    /** Taps the row (confirming where a dialog asks) and returns the toast that reports it. */
    private String tap(int key, boolean confirm) throws InterruptedException {
        // The count taken before the click makes the wait require a new toast, not one left over
        // from an earlier tap.
        int shown = ShadowToast.shownToastCount();
        click(activity, activity.findPreference(app.getString(key)));
        if (confirm) {
            // Clearing rows ask for confirmation, and the positive button accepts.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        await(() -> ShadowToast.shownToastCount() > shown, 10);
        return ShadowToast.getTextOfLatestToast();
    }

    private String[] files(String dir) {
        String[] names = new File(LOGS + dir).list();
        // File listing order is unspecified, so sorting makes the indexes stable.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void temporaryLogsAreRecordedPackedAndCleared() throws Exception {
        assertEquals(app.getString(R.string.get_log_sucessful), tap(R.string.temp_log_record, false));
        String[] logs = files("tempLog");
        // Three files are expected, and their order follows the sorted names: the one containing
        // dmesg, then the main log, then the radio log.
        assertEquals(3, logs.length);
        assertTrue(logs[0].contains("dmesg") && logs[1].endsWith("main_log.txt") && logs[2].endsWith("radio_log.txt"));
        assertTrue(new File(LOGS + "tempLog/" + logs[0]).length() > 0);

        String packed = tap(R.string.temp_log_file_pack, false);
        // The pack toast reports the folder of the new archive after its fixed prefix.
        assertTrue(packed.startsWith(app.getString(R.string.pack_sucessful_show_dir) + LOGS + "tempLogPack/"));
        assertEquals(1, files("tempLogPack").length);

        assertEquals(app.getString(R.string.operation_success), tap(R.string.temp_log_file_clear, true));
        assertEquals(0, files("tempLog").length);
        assertEquals(app.getString(R.string.operation_success), tap(R.string.temp_log_file_pack_clear, true));
        assertEquals(0, files("tempLogPack").length);
    }

    @Test
    public void continualLogsRunInBackgroundUntilSwitchedOffAndAreClearedOnlyThen() throws Exception {
        LogOperationUtil board = new LogOperationUtil();
        click(activity, activity.findPreference(app.getString(R.string.continual_log_record)));
        // Two process ids mean both continual recorders started; a null list after the second
        // click means they were stopped.
        await(() -> board.getpids() != null && board.getpids().size() == 2, 10);
        await(() -> files("continualLog").length >= 2, 5);
        // While recording runs, clearing is refused with a toast and no dialog, hence confirm is
        // false.
        assertEquals(app.getString(R.string.close_continual_log_first), tap(R.string.continual_log_file_clear, false));

        click(activity, activity.findPreference(app.getString(R.string.continual_log_record)));
        await(() -> board.getpids() == null, 10);
        assertTrue(tap(R.string.continual_log_file_pack, false).startsWith(app.getString(R.string.pack_sucessful_show_dir)));
        assertEquals(app.getString(R.string.operation_success), tap(R.string.continual_log_file_clear, true));
        assertEquals(0, files("continualLog").length);
        assertEquals(app.getString(R.string.operation_success), tap(R.string.continual_log_file_pack_clear, true));
        assertEquals(0, files("continualLogPack").length);
    }
}
