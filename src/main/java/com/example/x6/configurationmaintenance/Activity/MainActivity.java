/*
 * Builds the main settings screen for display and system maintenance on the device. onCreate
 * inflates the preference layout, creates the manager objects, starts two background services and
 * a daemon, then calls initView and initEvent. initView sets each list from its manager's current
 * value and drops entries the board model lacks. initEvent binds the navigation entries to
 * activity launches. Edits to the density, rotation, second-rotation and compose-policy lists
 * reach onSharedPreferenceChanged only while the activity is resumed, and each goes with its new
 * value to its manager, whose callback shows either a failure message or a power-off dialog.
 */
package com.example.x6.configurationmaintenance.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;

import com.example.x6.configurationmaintenance.BoardCaseReceiver.BoardCaseReceiverUtil;
import com.example.x6.configurationmaintenance.Common.BuildModel;
import com.example.x6.configurationmaintenance.Dialog.MessageDialog;
import com.example.x6.configurationmaintenance.Dialog.PowerOffDialog;
import com.example.x6.configurationmaintenance.Interface.OnDensityChangedListener;
import com.example.x6.configurationmaintenance.Interface.OnRotateChangedListener;
import com.example.x6.configurationmaintenance.Module.BootanimationManager;
import com.example.x6.configurationmaintenance.Module.ComposePolicyManager;
import com.example.x6.configurationmaintenance.Module.DensityManager;
import com.example.x6.configurationmaintenance.Module.RotateManager;
import com.example.x6.configurationmaintenance.Module.SecondRotateManager;
import com.example.x6.configurationmaintenance.R;
import com.example.x6.configurationmaintenance.Service.RebootService;
import com.example.x6.configurationmaintenance.Service.ServiceDaemonService;
import com.example.x6.configurationmaintenance.Utils.PowerKitDaemonUtil;

/**
 * Implements the shared-preference listener itself, so one handler in this class reacts to all
 * four list settings; registration is tied to onResume and onPause.
 */
public class MainActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Log tag taken from the runtime class name, used by the value logs in
     * onSharedPreferenceChanged.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Only the four list preferences have their value changes acted on. Most plain Preference
     * fields below just open another screen on click. resolution_mian gets no click handler and is
     * only ever removed in initView.
     */
    private ListPreference density_main;
    private ListPreference rotate_main;
    private ListPreference second_rotate_main;
    private ListPreference compose_policy;
    private Preference overscan_main;
    private Preference explain_main;
    private Preference replace_bootanimation_main;
    private Preference kitkat_main;
    private Preference update_main;
    private Preference servicedaemon_main;
    private Preference resolution_mian;
    private Preference export_syslog_main;
    /**
     * display_mian is the parent from which initView removes the display entries a board model
     * does not support.
     */
    private PreferenceCategory display_mian;
    private PreferenceCategory system_main;
    private PreferenceCategory help_main;
    /**
     * Each manager reports its current setting, which initView reads. It also applies a new one
     * through its listener-taking setter, which onSharedPreferenceChanged calls.
     */
    private DensityManager densityManager;
    private RotateManager rotateManager;
    private SecondRotateManager secondRotateManager;
    private BootanimationManager bootanimationManager;
    private ComposePolicyManager composePolicyManager;
    private PowerKitDaemonUtil powerKitDaemonUtil;
    private String densityKey = null;
    private String rotateKey = null;

    /**
     * The layout must be inflated before initView looks entries up, and the managers must exist
     * before initView queries them. initEvent relies on fields assigned in initView, so the order
     * of calls here matters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main);

        densityManager = new DensityManager();
        rotateManager = new RotateManager();
        secondRotateManager = new SecondRotateManager();
        bootanimationManager = new BootanimationManager();
        composePolicyManager = new ComposePolicyManager();
        // Both services are sent a start request each time this activity is created; a service
        // already running just receives another start request.
        startService();
        powerKitDaemonUtil = new PowerKitDaemonUtil(this);
        // The power-kit daemon is started on every creation of this screen.
        powerKitDaemonUtil.startDaemon();
        // The instance is not stored, so any effect it has comes from its construction.
        new BoardCaseReceiverUtil();
        initView();
        initEvent();
    }



    /**
     * Launches RebootService and ServiceDaemonService by explicit intents; this no-argument helper
     * sits beside the inherited startService(Intent), which it calls.
     */
    private void startService()
    {
        Intent intentRebootService = new Intent(this, RebootService.class);
        startService(intentRebootService);
        Intent intentServiceDaemon = new Intent(this, ServiceDaemonService.class);
        startService(intentServiceDaemon);
    }

    /**
     * The listener is registered here rather than in onCreate. The setValueIndex calls in initView
     * write to the same SharedPreferences, and registering later keeps them from triggering
     * onSharedPreferenceChanged and re-applying settings at start-up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Unregistering here pairs with onResume, so no setting is applied while the screen is in the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Looks up every preference by its string-resource key, then syncs the lists to the device's
     * current values and removes entries by board model. A key missing from R.xml.main yields
     * null, and the list loops below would then throw on that null list.
     */
    private void initView()
    {
        resolution_mian = getPreferenceScreen().findPreference(getResources().getString(R.string.resolution_main));
        replace_bootanimation_main = getPreferenceScreen().findPreference(getResources().getString(R.string.replace_bootanimation_main));
        kitkat_main = getPreferenceScreen().findPreference(getResources().getString(R.string.kitkat_main));
        servicedaemon_main = getPreferenceScreen().findPreference(getResources().getString(R.string.service_daemon));
        update_main = getPreferenceScreen().findPreference(getResources().getString(R.string.update_main));
        export_syslog_main = getPreferenceScreen().findPreference(getResources().getString(R.string.export_syslog_main));
        overscan_main = getPreferenceScreen().findPreference(getResources().getString(R.string.overscan_main));
        rotate_main = (ListPreference)findPreference(getResources().getString(R.string.rotate_main));
        second_rotate_main = (ListPreference)findPreference(getResources().getString(R.string.second_rotate_main));
        compose_policy = (ListPreference)findPreference(getResources().getString(R.string.compose_policy));
        density_main = (ListPreference)findPreference(getResources().getString(R.string.density_main));
        explain_main = getPreferenceScreen().findPreference(getResources().getString(R.string.explain_main));
        display_mian = (PreferenceCategory)findPreference(getResources().getString(R.string.display_title));
        system_main = (PreferenceCategory)findPreference(getResources().getString(R.string.system_main));
        help_main = (PreferenceCategory)findPreference(getResources().getString(R.string.help_main));


        // getDensity is used without a null check. If it returns null or a value not among the
        // entry values, no index matches and the list keeps whatever value it already stored. If
        // it equals the third entry value, setValueIndex(2) selects that entry and writes it back
        // to the stored preference.
        String densityCurrent = densityManager.getDensity();
        for (int i = 0; i < density_main.getEntryValues().length; i++)
        {
            if (density_main.getEntryValues()[i].equals(densityCurrent))
            {
                density_main.setValueIndex(i);
                break;
            }
        }

        String rotateCurrent = rotateManager.getRotate();
        // When the manager returns null, the stored list value is left untouched.
        if (rotateCurrent != null)
        {
            for (int i = 0; i < rotate_main.getEntryValues().length; i++)
            {
                if (rotate_main.getEntryValues()[i].equals(rotateCurrent))
                {
                    rotate_main.setValueIndex(i);
                    break;
                }
            }
        }

        // Same matching as the primary rotation, against the second rotation list's own entry
        // values.
        String secondRotateCurrent = secondRotateManager.getRotate();
        if (secondRotateCurrent != null)
        {
            for (int i = 0; i < second_rotate_main.getEntryValues().length; i++)
            {
                if (second_rotate_main.getEntryValues()[i].equals(secondRotateCurrent))
                {
                    second_rotate_main.setValueIndex(i);
                    break;
                }
            }
        }

        // The compose policy list is matched the same way; a null or unmatched value leaves the
        // stored choice as is.
        String composePolicyCurrent = composePolicyManager.getComposePolicy();
        if (composePolicyCurrent != null)
        {
            for (int i = 0; i < compose_policy.getEntryValues().length; i++)
            {
                if (compose_policy.getEntryValues()[i].equals(composePolicyCurrent))
                {
                    compose_policy.setValueIndex(i);
                    break;
                }
            }
        }



        // Hide display settings the board model does not support
        switch (Build.MODEL)
        {
            // RK3288 boards keep every display entry, and so does any model not named in this
            // switch.
            case BuildModel.RK3288:
            case BuildModel.RK3288_AND71:
                break;
            case BuildModel.RK3399:
                display_mian.removePreference(second_rotate_main);
                display_mian.removePreference(compose_policy);
                break;
            case BuildModel.A33:
                display_mian.removePreference(resolution_mian);
                display_mian.removePreference(second_rotate_main);
                display_mian.removePreference(compose_policy);
                break;
            case BuildModel.H3:
                display_mian.removePreference(resolution_mian);
                display_mian.removePreference(second_rotate_main);
                display_mian.removePreference(compose_policy);
                break;
            // SC20 is the only case that also removes the primary rotation list.
            case BuildModel.SC20:
                display_mian.removePreference(resolution_mian);
                display_mian.removePreference(second_rotate_main);
                display_mian.removePreference(compose_policy);
                display_mian.removePreference(rotate_main);
                break;
        }

    }

    /**
     * Gives each navigation entry a click handler that opens its screen; returning true marks the
     * click as handled.
     */
    private void initEvent()
    {
        overscan_main.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(OverscanActivity.class);
                return true;
            }
        });
        replace_bootanimation_main.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(ReplaceBootanimation.class);
                return true;
            }
        });
        kitkat_main.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(PowerKitActivity.class);
                return true;
            }
        });
        explain_main.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(ExplainActivity.class);
                return true;
            }
        });
        update_main.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(UpdateActivity.class);
                return true;
            }
        });
        servicedaemon_main.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(ServiceDaemonActivity.class);
                return true;
            }
        });
        export_syslog_main.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(LogExportActivity.class);
                return true;
            }
        });
    }

    /**
     * Launches the given activity class with FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags
     * already on the intent. This helper overloads the inherited startActivity(Intent), which it
     * calls at the end.
     */
    private void startActivity(Class toClass)
    {
        Intent intent = new Intent(this,toClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Compares the changed key against the four list keys in turn and ignores any other key. The
     * fallback values passed to getString apply only when the key has no stored value.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getResources().getString(R.string.density_main)))
        {
            String value = sharedPreferences.getString(getResources().getString(R.string.density_main),"160");
            Log.d(TAG,value);
            // The callback and the value go to the manager in one call. The callback's flag
            // chooses between the failure message and the power-off dialog.
            densityManager.setOnDensityChangedListener(new OnDensityChangedListener() {
                @Override
                public void onDensityChanged(boolean isok) {
                    if (!isok)
                    {
                        MessageDialog messageDialog = new MessageDialog(MainActivity.this);
                        messageDialog.setMessage(getResources().getString(R.string.set_failed));
                        messageDialog.showDialog();
                    }
                    else
                    {
                        new PowerOffDialog(MainActivity.this).showDialog();
                    }
                }
            },value);
        }
        else if (key.equals(getResources().getString(R.string.rotate_main)))
        {
            String value = sharedPreferences.getString(getResources().getString(R.string.rotate_main),"0");
            Log.d(TAG,value);
            // Same flow as density: the primary rotation value is handed to its manager with a
            // callback that reports success or failure.
            rotateManager.setOnRotateChangedListener(new OnRotateChangedListener() {
                @Override
                public void rotateChanged(boolean isOk) {
                    if (!isOk)
                    {
                        MessageDialog messageDialog = new MessageDialog(MainActivity.this);
                        messageDialog.setMessage(getResources().getString(R.string.set_failed));
                        messageDialog.showDialog();
                    }
                    else
                    {
                        new PowerOffDialog(MainActivity.this).showDialog();
                    }
                }
            },value);
        }
        else if (key.equals(getResources().getString(R.string.second_rotate_main)))
        {
            String value = sharedPreferences.getString(getResources().getString(R.string.second_rotate_main),"0");
            Log.d(TAG,value);
            // The second screen's rotation uses its own manager but the same success and failure
            // handling.
            secondRotateManager.setOnRotateChangedListener(new OnRotateChangedListener() {
                @Override
                public void rotateChanged(boolean isOk) {
                    if (!isOk)
                    {
                        MessageDialog messageDialog = new MessageDialog(MainActivity.this);
                        messageDialog.setMessage(getResources().getString(R.string.set_failed));
                        messageDialog.showDialog();
                    }
                    else
                    {
                        new PowerOffDialog(MainActivity.this).showDialog();
                    }
                }
            },value);
        }
        else if (key.equals(getResources().getString(R.string.compose_policy)))
        {
            String value = sharedPreferences.getString(getResources().getString(R.string.compose_policy),"6");
            Log.d(TAG,value);
            // The compose-policy manager takes the rotation callback interface, and its result is
            // handled exactly like the other settings.
            composePolicyManager.setOnComposePolicyChangedListener(new OnRotateChangedListener() {
                @Override
                public void rotateChanged(boolean isOk) {
                    if (!isOk)
                    {
                        MessageDialog messageDialog = new MessageDialog(MainActivity.this);
                        messageDialog.setMessage(getResources().getString(R.string.set_failed));
                        messageDialog.showDialog();
                    }
                    else
                    {
                        new PowerOffDialog(MainActivity.this).showDialog();
                    }
                }
            },value);
        }
    }



}
