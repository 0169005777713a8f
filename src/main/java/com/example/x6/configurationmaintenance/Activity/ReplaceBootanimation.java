/*
 * Lists boot animation files as tappable entries, replaces the boot animation with a chosen file,
 * and restores the default one on request. A single BootanimationManager carries all the work:
 * onCreate wires the reset entry to its reset listener, and onResume registers a find listener
 * that turns each reported path into a preference. Choosing a found entry asks for confirmation,
 * then registers a replace listener together with that path. Every result callback hops to the UI
 * thread through the shared handler, dismisses the progress dialog it owns, and shows either the
 * power-off dialog on success or a failure message.
 */
package com.example.x6.configurationmaintenance.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.annotation.Nullable;

import com.example.x6.configurationmaintenance.Dialog.MessageDialog;
import com.example.x6.configurationmaintenance.Dialog.PowerOffDialog;
import com.example.x6.configurationmaintenance.Dialog.YesOrNoDialog;
import com.example.x6.configurationmaintenance.Interface.BootanimationListener.OnBootanimationFindListener;
import com.example.x6.configurationmaintenance.Interface.BootanimationListener.OnBootanimationReplaceListener;
import com.example.x6.configurationmaintenance.Interface.BootanimationListener.OnBootanimationResetFinishListener;
import com.example.x6.configurationmaintenance.Interface.OnYesOrNoClick;
import com.example.x6.configurationmaintenance.Module.BootanimationManager;
import com.example.x6.configurationmaintenance.R;

public class ReplaceBootanimation extends PreferenceActivity {
    private final String TAG = this.getClass().getSimpleName();
    private PreferenceCategory preferenceCategory;
    private Preference resetBootanimation;
    /**
     * One manager instance is shared by the reset, find and replace listeners, so each setter call
     * registers its listener on the same object.
     */
    private BootanimationManager bootanimationManager;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the manager's
     * callbacks run on the UI thread whatever thread delivers the result.
     */
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.replace_bootanimation);
        bootanimationManager = new BootanimationManager();
        preferenceCategory = (PreferenceCategory) findPreference(this.getResources().getString(R.string.bootanimation_replace));
        resetBootanimation = getPreferenceScreen().findPreference(this.getResources().getString(R.string.reset_bootanimation));
        handler = new Handler();

        // The progress dialog is shown before the reset listener is registered, so it already
        // exists when the result callback dismisses it; returning true marks the click as handled.
        resetBootanimation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final ProgressDialog progressDialog = new ProgressDialog(ReplaceBootanimation.this);
                progressDialog.setTitle(ReplaceBootanimation.this.getResources().getString(R.string.tips));
                progressDialog.setMessage(ReplaceBootanimation.this.getResources().getString(R.string.restoring_bootanimation));
                progressDialog.show();
                bootanimationManager.setBootanimationResetFinishListener(new OnBootanimationResetFinishListener() {
                    @Override
                    public void bootanimationResetFinished(final boolean isOk) {
                        // Dismissing and showing dialogs must happen on the UI thread, so the
                        // result is handed to the handler instead of acting in the callback
                        // directly.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // Success offers the power-off dialog; failure shows the
                                // restore_failed message instead.
                                if (isOk) {
                                    new PowerOffDialog(ReplaceBootanimation.this).showDialog();
                                } else {
                                    MessageDialog messageDialog = new MessageDialog(ReplaceBootanimation.this);
                                    messageDialog.setMessage(ReplaceBootanimation.this.getResources().getString(R.string.restore_failed));
                                    messageDialog.showDialog();
                                }
                            }
                        });
                    }
                });
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume rather than onCreate, so this listener is set again every time
        // the activity comes back to the foreground.
        bootanimationManager.setBootanimationFindListener(new OnBootanimationFindListener() {
            @Override
            public void bootanimationFind(final String path) {
                // The system's own default animation path is skipped, so only other files become
                // replacement candidates.
                if (!path.equals("/system/media/bootanimation.zip")) {
                    // Each accepted path gets its own entry whose title is the path itself, and
                    // that entry's click handler captures the path.
                    Preference tempPreference = new Preference(ReplaceBootanimation.this);
                    tempPreference.setTitle(path);
                    tempPreference.setSummary(ReplaceBootanimation.this.getResources().getString(R.string.bootanimation_preference_summary));
                    tempPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            YesOrNoDialog yesOrNoDialog = new YesOrNoDialog(ReplaceBootanimation.this);
                            yesOrNoDialog.setTitle(ReplaceBootanimation.this.getResources().getString(R.string.tips));
                            yesOrNoDialog.setMessage(ReplaceBootanimation.this.getResources().getString(R.string.replace_danger_warning));
                            // Only the Yes answer starts the replacement, because it is the one
                            // that registers the replace listener.
                            yesOrNoDialog.setOnYesOrNoClick(new OnYesOrNoClick() {
                                @Override
                                public void onYesPressed() {
                                    final ProgressDialog progressDialog = new ProgressDialog(ReplaceBootanimation.this);
                                    progressDialog.setTitle(ReplaceBootanimation.this.getResources().getString(R.string.tips));
                                    progressDialog.setMessage(ReplaceBootanimation.this.getResources().getString(R.string.replacing_bootanimation));
                                    progressDialog.show();
                                    // The path captured from bootanimationFind is passed along
                                    // with the listener, which tells the manager which file to
                                    // use.
                                    bootanimationManager.setBootanimationReplaceListener(new OnBootanimationReplaceListener() {
                                        @Override
                                        public void bootanimationRelpaced(boolean isOk) {
                                            // Both branches post to the handler and dismiss the
                                            // progress dialog first, then show either the
                                            // power-off dialog or the replace_failed message.
                                            if (isOk) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.dismiss();
                                                        new PowerOffDialog(ReplaceBootanimation.this).showDialog();
                                                    }
                                                });
                                            } else {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.dismiss();
                                                        MessageDialog messageDialog = new MessageDialog(ReplaceBootanimation.this);
                                                        messageDialog.setMessage(ReplaceBootanimation.this.getResources().getString(R.string.replace_failed));
                                                        messageDialog.showDialog();
                                                    }
                                                });
                                            }
                                        }
                                    }, path);
                                }

                                // Pressing No starts nothing and changes no state.
                                @Override
                                public void onNoPressed() {

                                }
                            });
                            yesOrNoDialog.showDialog();
                            // Returning true consumes the click, so no further handling of this
                            // preference runs.
                            return true;
                        }
                    });
                    preferenceCategory.addPreference(tempPreference);
                }
            }

            @Override
            public void bootanimationFindFinished(boolean isEmpty) {
                // When nothing was found, a warning entry with no click listener is added, so
                // tapping it does nothing.
                if (isEmpty) {
                    Preference tempPreference = new Preference(ReplaceBootanimation.this);
                    tempPreference.setTitle(ReplaceBootanimation.this.getResources().getString(R.string.warning));
                    tempPreference.setSummary(ReplaceBootanimation.this.getResources().getString(R.string.bootanimation_not_found));
                    preferenceCategory.addPreference(tempPreference);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void mDelay(long mill) {
        try {
            Thread.sleep(mill);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
