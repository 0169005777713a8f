/*
 * Checks that the overscan screen writes /data/system/overscan when a bar is released, and that
 * the reset row writes zeros. Bars rest at 100, so the written value is progress minus 100:
 * progress 130 on the first row gives 30 in the first field, and 90 on the third row gives -10 in
 * the third field. Reset also puts the bars back at 100.
 */
package com.example.x6.configurationmaintenance.Activity;

import static com.example.x6.configurationmaintenance.TestSupport.click;
import static com.example.x6.configurationmaintenance.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.example.x6.configurationmaintenance.MyPreference.MySeekBarPreference;
import com.example.x6.configurationmaintenance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: the overscan bars drive the board's `wm overscan`. */
@RunWith(RobolectricTestRunner.class)
public class OverscanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Moves the bar on row index of the screen and lifts the finger. */
    private void drag(OverscanActivity activity, int index, int progress) {
        // Child 1 of a row is the bar, following MySeekBarPreference's layout, and only rows the
        // list view has laid out can be reached.
        SeekBar bar = (SeekBar) ((ViewGroup) activity.getListView().getChildAt(index)).getChildAt(1);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // The listener here is the preference itself: setProgress reports the move, and
        // onStopTrackingTouch stores it, which the test expects to trigger the write.
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void releasingBarsSetsOverscanAndResetCentresThem() throws Exception {
        OverscanActivity activity = Robolectric.buildActivity(OverscanActivity.class).setup().get();
        drag(activity, 0, 130);
        assertEquals("30,0,0,0\n", read("/data/system/overscan"));
        drag(activity, 2, 90);
        assertEquals("30,0,-10,0\n", read("/data/system/overscan"));

        click(activity, activity.findPreference(app.getString(R.string.reset_overscan)));
        assertEquals("0,0,0,0\n", read("/data/system/overscan"));
        assertEquals(100, ((MySeekBarPreference) activity.findPreference(app.getString(R.string.left_overscan))).getProgress());
        assertEquals(100, ((MySeekBarPreference) activity.findPreference(app.getString(R.string.right_overscan))).getProgress());
    }
}
