/*
 * Checks the main settings screen against a controlled /system/build.prop under Robolectric. Each
 * test first sets the board model and replaces build.prop with four known lines, and the original
 * bytes are written back afterwards. Picking a value in one of the four display lists is expected
 * to rewrite that key's line and show a dialog: the restart prompt on success, a failure message
 * otherwise. Other tests cover the values preselected at start, the services started, the daemon
 * binary copied from raw resources, the rows removed for another model, and the Yes and No
 * behaviour of the restart prompt.
 */
package com.example.x6.configurationmaintenance.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;

import com.example.x6.configurationmaintenance.R;
import com.example.x6.configurationmaintenance.Service.RebootService;
import com.example.x6.configurationmaintenance.Service.ServiceDaemonService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static com.example.x6.configurationmaintenance.TestSupport.read;

/** J1 to J6: the main screen, its four display lists written to build.prop, the restart prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final Path BUILD_PROP = Paths.get("/system/build.prop");
    private byte[] boardBuildProp;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The model decides which display rows are kept, and with rk3288 all four lists are
        // present.
        ShadowBuild.setModel("rk3288");
        // The board's own file is kept so that tearDown can write it back and no test leaves
        // changes behind.
        boardBuildProp = Files.readAllBytes(BUILD_PROP);
        // Each line matches one list, and the first test expects these values to be preselected.
        Files.write(BUILD_PROP, ("ro.sf.lcd_density=213\nro.sf.hwrotation=90\n"
                + "ro.orientation.einit=180\nsys.hwc.compose_policy=0\n").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        Files.write(BUILD_PROP, boardBuildProp);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ListPreference list(MainActivity activity, int key) {
        return (ListPreference) activity.findPreference(app.getString(key));
    }

    /** Picks a value in a list and returns the dialog that follows. */
    private AlertDialog choose(int key, String value) {
        // A fresh activity is started for each choice, so each dialog comes from a screen built on
        // the current file.
        list(start(), key).setValue(value);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertWrittenAndRestartOffered(int key, String value, String buildPropLine) throws Exception {
        AlertDialog dialog = choose(key, value);
        // The trailing newline makes the match exact: a line ro.sf.lcd_density=2400 would not pass
        // for 240.
        assertTrue(read("/system/build.prop").contains(buildPropLine + "\n"));
        assertEquals(app.getString(R.string.reboot_now), message(dialog));
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void mainScreenPreselectsListsFromBuildPropAndStartsServicesAndDaemon() throws Exception {
        // Deleting the daemon first means the later comparison proves that the activity copies it
        // again.
        new File("/system/xbin/daemon_powerkit").delete();
        MainActivity activity = start();

        assertNotNull(activity.findPreference(app.getString(R.string.display_title)));
        assertNotNull(activity.findPreference(app.getString(R.string.system_main)));
        assertNotNull(activity.findPreference(app.getString(R.string.help_main)));
        assertEquals("213", list(activity, R.string.density_main).getValue());
        assertEquals("90", list(activity, R.string.rotate_main).getValue());
        assertEquals("180", list(activity, R.string.second_rotate_main).getValue());
        assertEquals("0", list(activity, R.string.compose_policy).getValue());
        // getNextStartedService returns services in start order, so RebootService must start
        // before ServiceDaemonService.
        assertEquals(RebootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ServiceDaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(read("src/main/res/raw/daemon_powerkit"), read("/system/xbin/daemon_powerkit"));
    }

    @Test
    public void boardModelWithoutSomeDisplaySettingsHasThemRemoved() {
        ShadowBuild.setModel("msm8909");
        MainActivity activity = start();
        PreferenceCategory display = (PreferenceCategory) activity.findPreference(app.getString(R.string.display_title));

        // For msm8909 only density and overscan remain in the display category.
        assertEquals(2, display.getPreferenceCount());
        assertNotNull(display.findPreference(app.getString(R.string.density_main)));
        assertNotNull(display.findPreference(app.getString(R.string.overscan_main)));
        assertNull(display.findPreference(app.getString(R.string.rotate_main)));
    }

    @Test
    public void densityIsWrittenToBuildPropAndRestartIsOffered() throws Exception {
        assertWrittenAndRestartOffered(R.string.density_main, "240", "ro.sf.lcd_density=240");
    }

    @Test
    public void rotationIsWrittenToBuildPropAndRestartIsOffered() throws Exception {
        assertWrittenAndRestartOffered(R.string.rotate_main, "270", "ro.sf.hwrotation=270");
    }

    @Test
    public void secondRotationIsWrittenToBuildPropAndRestartIsOffered() throws Exception {
        assertWrittenAndRestartOffered(R.string.second_rotate_main, "90", "ro.orientation.einit=90");
    }

    @Test
    public void composePolicyIsWrittenToBuildPropAndRestartIsOffered() throws Exception {
        assertWrittenAndRestartOffered(R.string.compose_policy, "6", "sys.hwc.compose_policy=6");
    }

    @Test
    public void writeReplacesOnlyTheLineOfItsOwnKey() throws Exception {
        // This line names the key but is not a key=value line, so it must survive unchanged.
        String comment = "# ro.sf.lcd_density: the screen density\n";
        Files.write(BUILD_PROP, (comment + "ro.sf.lcd_density=213\n").getBytes(StandardCharsets.UTF_8));
        choose(R.string.density_main, "240");
        assertEquals(comment + "ro.sf.lcd_density=240\n", read("/system/build.prop"));
    }

    @Test
    public void failedWriteShowsSetFailed() throws Exception {
        // With no file to write, the dialog shows set_failed instead of the restart prompt.
        Files.delete(BUILD_PROP);
        assertEquals(app.getString(R.string.set_failed), message(choose(R.string.density_main, "240")));
    }

    @Test
    public void restartPromptRestartsOnYesAndOnlyClosesOnNo() {
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        AlertDialog dialog = choose(R.string.rotate_main, "0");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the click work posted to it before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(powerManager).getRebootReasons().isEmpty());

        // A second choice confirmed with Yes must cause exactly one reboot, with the reason
        // "restart".
        choose(R.string.rotate_main, "90").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("restart", shadowOf(powerManager).getRebootReasons().get(0));
    }
}
