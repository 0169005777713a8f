/*
 * Tests the boot animation screen with real files. A zip placed on the sdcard should be listed by
 * its full path and, after confirmation, copied over /system/media/bootanimation.zip. When none is
 * found, the list holds one warning row. The reset row deletes the installed file and reports
 * failure when there is none. Success dialogs carry the restart prompt. Both paths are deleted
 * after each test, so no test sees another's files.
 */
package com.example.x6.configurationmaintenance.Activity;

import static com.example.x6.configurationmaintenance.TestSupport.await;
import static com.example.x6.configurationmaintenance.TestSupport.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.example.x6.configurationmaintenance.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** J7 and J8: boot animations found on the board replace /system/media's, and the reset removes it. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceBootanimationTest {
    private static final Path INSTALLED = Paths.get("/system/media/bootanimation.zip");
    private static final Path OFFERED = Paths.get("/sdcard/bootanimation-test/bootanimation.zip");
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        Files.deleteIfExists(INSTALLED);
        Files.deleteIfExists(OFFERED);
    }

    private ReplaceBootanimation open() {
        return Robolectric.buildActivity(ReplaceBootanimation.class).setup().get();
    }

    /** Waits for the dialog that follows an operation and returns its message. */
    private boolean latestSays(int message) {
        // Works as a condition polled by await: it is true only while the newest alert dialog is
        // showing with that message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && app.getString(message).equals(shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void foundAnimationIsListedAndCopiedToSystemMediaAfterConfirmation() throws Exception {
        byte[] animation = "stand-in boot animation".getBytes(StandardCharsets.UTF_8);
        Files.createDirectories(OFFERED.getParent());
        // Any bytes will do, because the check is a byte-for-byte comparison with the installed
        // file.
        Files.write(OFFERED, animation);
        ReplaceBootanimation activity = open();
        PreferenceCategory found = (PreferenceCategory) activity.findPreference(app.getString(R.string.bootanimation_replace));
        // The search for animations runs in the background and can be slow, hence the long limit.
        await(() -> findByTitle(found) != null, 90);

        click(activity, findByTitle(found));
        // Confirming starts the copy, and the restart prompt signals that it has finished.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> latestSays(R.string.reboot_now), 10);
        assertArrayEquals(animation, Files.readAllBytes(INSTALLED));
    }

    @Test
    public void noAnimationFoundShowsAWarningRow() throws Exception {
        PreferenceCategory found = (PreferenceCategory) open().findPreference(app.getString(R.string.bootanimation_replace));
        // A single row means the search ended without a match.
        await(() -> found.getPreferenceCount() == 1, 90);
        assertEquals(app.getString(R.string.warning), found.getPreference(0).getTitle());
        assertEquals(app.getString(R.string.bootanimation_not_found), found.getPreference(0).getSummary());
    }

    private Preference findByTitle(PreferenceCategory category) {
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            // Titles are CharSequence, so contentEquals compares the text whatever the exact type
            // is.
            if (OFFERED.toString().contentEquals(category.getPreference(i).getTitle())) {
                return category.getPreference(i);
            }
        }
        return null;
    }

    @Test
    public void resetRemovesTheReplacedAnimationAndFailsWhenThereIsNone() throws Exception {
        // Any content will do, since reset only needs the file to be present.
        Files.write(INSTALLED, new byte[] {1});
        ReplaceBootanimation activity = open();
        click(activity, activity.findPreference(app.getString(R.string.reset_bootanimation)));
        await(() -> latestSays(R.string.reboot_now), 10);
        assertFalse(Files.exists(INSTALLED));

        // With the file already gone, the second reset must report restore_failed.
        click(activity, activity.findPreference(app.getString(R.string.reset_bootanimation)));
        await(() -> latestSays(R.string.restore_failed), 10);
    }
}
