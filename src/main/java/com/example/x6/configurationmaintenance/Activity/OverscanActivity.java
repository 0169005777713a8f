/*
 * Lets the user shift the display edges with four seek bars and applies the result through the
 * window manager's overscan shell command run as root. Each bar ranges 0 to 200 with 100 as its
 * default. Releasing any bar rebuilds one command from all four current positions. The reset entry
 * moves every bar back to 100 and runs the overscan reset command.
 */
package com.example.x6.configurationmaintenance.Activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.annotation.Nullable;
import android.widget.SeekBar;

import com.example.x6.configurationmaintenance.MyPreference.MySeekBarPreference;
import com.example.x6.configurationmaintenance.R;
import com.example.x6.configurationmaintenance.Utils.SuCommand;

public class OverscanActivity extends PreferenceActivity {
    private MySeekBarPreference leftOverscan;
    private MySeekBarPreference topOverscan;
    private MySeekBarPreference rightOverscan;
    private MySeekBarPreference bottomOverscan;
    private Preference resetOverscan;

    String leftValue = null;
    String topValue = null;
    String rightValue = null;
    String bottomValue = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.overscan);
        initView();
    }

    /**
     * The casts assume R.xml.overscan declares these keys as MySeekBarPreference; any other type
     * there throws ClassCastException when the screen opens.
     */
    private void initView()
    {
        leftOverscan = (MySeekBarPreference)getPreferenceScreen().findPreference(getResources().getString(R.string.left_overscan));
        topOverscan = (MySeekBarPreference)getPreferenceScreen().findPreference(getResources().getString(R.string.top_overscan));
        rightOverscan = (MySeekBarPreference)getPreferenceScreen().findPreference(getResources().getString(R.string.right_overscan));
        bottomOverscan = (MySeekBarPreference)getPreferenceScreen().findPreference(getResources().getString(R.string.bottom_overscan));
        resetOverscan = getPreferenceScreen().findPreference(getResources().getString(R.string.reset_overscan));
        // Range and default are set on all four bars before their listeners are attached.
        leftOverscan.setMax(200);
        topOverscan.setMax(200);
        rightOverscan.setMax(200);
        bottomOverscan.setMax(200);

        leftOverscan.setDefaultProgressValue(100);
        topOverscan.setDefaultProgressValue(100);
        rightOverscan.setDefaultProgressValue(100);
        bottomOverscan.setDefaultProgressValue(100);

        // Only onStopTrackingTouch does anything, so a command runs once per release of the thumb
        // rather than on every progress step while dragging.
        leftOverscan.setOnSeekBarPrefsChangeListener(new MySeekBarPreference.OnSeekBarPrefsChangeListener() {
            @Override
            public void onProgressChanged(String key, SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(String key, SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(String key, SeekBar seekBar) {
                overscan();
            }
        });
        topOverscan.setOnSeekBarPrefsChangeListener(new MySeekBarPreference.OnSeekBarPrefsChangeListener() {
            @Override
            public void onProgressChanged(String key, SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(String key, SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(String key, SeekBar seekBar) {
                overscan();
            }
        });
        rightOverscan.setOnSeekBarPrefsChangeListener(new MySeekBarPreference.OnSeekBarPrefsChangeListener() {
            @Override
            public void onProgressChanged(String key, SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(String key, SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(String key, SeekBar seekBar) {
                overscan();
            }
        });
        bottomOverscan.setOnSeekBarPrefsChangeListener(new MySeekBarPreference.OnSeekBarPrefsChangeListener() {
            @Override
            public void onProgressChanged(String key, SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(String key, SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(String key, SeekBar seekBar) {
                overscan();
            }
        });
        resetOverscan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                resetOverscan();
                return true;
            }
        });
    }

    /**
     * Bars go back to 100 so the screen matches the reset state, where each edge offset is zero
     * under the 100-centred mapping in overscan().
     */
    private void resetOverscan()
    {
        String cmd = "wm overscan reset";
        leftOverscan.setProgress(100);
        topOverscan.setProgress(100);
        rightOverscan.setProgress(100);
        bottomOverscan.setProgress(100);
        new SuCommand().execRootCmd(cmd);
    }

    /**
     * For example, left 130, top 100, right 80, bottom 100 gives the command arguments 30,0,-20,0,
     * so each edge moves between -100 and +100. All four values are sent every time, so moving one
     * bar also resends the other three unchanged.
     */
    private void overscan()
    {
        // Seek bars run 0..200 with 100 as the zero offset
        String cmd = "wm overscan " + String.valueOf(leftOverscan.getProgress() - 100) + "," +
                String.valueOf(topOverscan.getProgress() - 100) + "," +
                String.valueOf(rightOverscan.getProgress() - 100) + "," +
                String.valueOf(bottomOverscan.getProgress() - 100);

        new SuCommand().execRootCmdSilent(cmd);
    }


}
