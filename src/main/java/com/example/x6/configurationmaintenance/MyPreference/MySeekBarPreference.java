/*
 * Extends the platform Preference with a SeekBar placed below the standard row. The progress field
 * is the one value shared by the setters, the bound bar and the listener callbacks. A setter
 * changes the field and calls notifyChanged, which rebinds the view so that onBindView pushes max
 * and progress onto the bar. Moves of the bar flow back into the field and out to an optional
 * listener, tagged with getKey(). The value is stored only by setProgress and when a touch ends.
 */
package com.example.x6.configurationmaintenance.MyPreference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference row with a SeekBar under its title. The progress is persisted under the
 * preference's key, and each move of the bar is reported with that key.
 */
public class MySeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    /**
     * These callbacks mirror SeekBar.OnSeekBarChangeListener but pass the preference key first, so
     * one listener can serve several bars.
     */
    public interface OnSeekBarPrefsChangeListener {
        void onProgressChanged(String key, SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(String key, SeekBar seekBar);

        void onStopTrackingTouch(String key, SeekBar seekBar);
    }

    private int max = 100;
    private int progress = 0;
    private OnSeekBarPrefsChangeListener onSeekBarPrefsChangeListener;

    public MySeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarPrefsChangeListener(OnSeekBarPrefsChangeListener onSeekBarPrefsChangeListener) {
        this.onSeekBarPrefsChangeListener = onSeekBarPrefsChangeListener;
    }

    /**
     * Changing max leaves progress as it is; the bar clamps progress to the new max on the next
     * bind.
     */
    public void setMax(int max) {
        this.max = max;
        notifyChanged();
    }

    /**
     * The progress shown while nothing is persisted for this key.
     */
    public void setDefaultProgressValue(int defaultProgress) {
        // Reads the stored value and falls back to defaultProgress when none exists; this method
        // stores nothing itself.
        progress = getPersistedInt(defaultProgress);
        notifyChanged();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        persistInt(progress);
        notifyChanged();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Child 0 is the standard row and child 1 is the bar, and onBindView depends on this
        // order.
        layout.addView(super.onCreateView(parent));
        layout.addView(new SeekBar(getContext()));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) ((ViewGroup) view).getChildAt(1);
        // The listener is removed while max and progress are applied, so these changes made in
        // code are not reported back as moves. Max is set first because progress is clamped to the
        // current max: a progress of 150 would show as 100 under the bar's default max.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the field changes here; the value reaches storage in onStopTrackingTouch.
        this.progress = progress;
        if (onSeekBarPrefsChangeListener != null) {
            onSeekBarPrefsChangeListener.onProgressChanged(getKey(), seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (onSeekBarPrefsChangeListener != null) {
            onSeekBarPrefsChangeListener.onStartTrackingTouch(getKey(), seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        persistInt(progress);
        if (onSeekBarPrefsChangeListener != null) {
            onSeekBarPrefsChangeListener.onStopTrackingTouch(getKey(), seekBar);
        }
    }
}
