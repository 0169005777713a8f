/*
 * Shows and edits the list of scheduled reboot times kept in a database reached through the
 * DatabaseOpration singleton. Stored rows arrive through a traversal listener, and each becomes a
 * checked switch in the task list. The time picker's confirm inserts a new row and adds its switch
 * only if the insert succeeds. Turning a switch off removes it from the list and deletes its row
 * by id. onCreate wires all of this and then sends a start request to RebootService.
 */
package com.example.x6.configurationmaintenance.Activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.example.x6.configurationmaintenance.DataBase.TimeTick.DatabaseOpration;
import com.example.x6.configurationmaintenance.Dialog.MDatePickDialog;
import com.example.x6.configurationmaintenance.Interface.OnMDatePickDialogYesClickListener;
import com.example.x6.configurationmaintenance.Interface.TimeTickDatabase.OnDatabaseErgodicListener;
import com.example.x6.configurationmaintenance.MyPreference.MySwitchPreference;
import com.example.x6.configurationmaintenance.R;
import com.example.x6.configurationmaintenance.Service.RebootService;

public class PowerKitActivity extends PreferenceActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * Shared database helper, read from the singleton in onCreate.
     */
    private DatabaseOpration databaseOpration;
    private MDatePickDialog datePickDialog;
    private Preference addRebootTask;
    private PreferenceCategory task_list;
    private Handler handler;

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.power_kit);

        handler = new Handler();
        // The singleton is initialized with this activity before getInstance is read on the next
        // line.
        DatabaseOpration.initializeInstance(this);
        databaseOpration = DatabaseOpration.getInstance();
        datePickDialog = new MDatePickDialog(this);
        task_list = (PreferenceCategory)findPreference(getResources().getString(R.string.task_list));
        addRebootTask = getPreferenceScreen().findPreference(getResources().getString(R.string.add_reboot_task));
        // task_list and addRebootTask must be found before initView and initEvent, whose callbacks
        // add to and listen on them.
        initView();
        initEvent();

        // The intent names the service class explicitly, so the component, not the added action
        // string, selects the service.
        Intent intent = new Intent(this, RebootService.class);
        intent.setAction("com.example.x6.configurationmaintenance.Service.RebootService");
        startService(intent);
    }

    private void initView()
    {
        // Both traversal callbacks route their UI work through runOnUiThread, so the database may
        // call them from any thread.
        databaseOpration.setOnDatabaseErgodicListener(new OnDatabaseErgodicListener() {
            @Override
            public void databaseErgodic(String id, int hour, int min, int second, boolean isOneshot) {
                syncPreference(id,hour,min,second,isOneshot);
            }

            @Override
            public void databaseErgodicFinished(boolean isEmpty) {
                // The toast appears only when the traversal reports no stored tasks at all.
                if (isEmpty)
                {
                    Toast(getResources().getString(R.string.no_restart_task));
                }
            }
        });
    }

    /**
     * Shows a short toast from any thread, ignoring null or empty text.
     */
    private void Toast(final String toast)
    {
        if (toast == null || toast.isEmpty())
        {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PowerKitActivity.this,toast,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a checked switch for one stored task. The title is hour and minute without padding,
     * so 7 and 5 show as "7:5", and the seconds value is not shown. The switch carries the row id,
     * so switching it off later deletes the right row.
     */
    private void syncPreference(final String id, final int hour, final int min, final int second, final boolean isOneshot)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MySwitchPreference mySwitchPreference = new MySwitchPreference(PowerKitActivity.this);
                mySwitchPreference.setTitle(String.valueOf(hour) + ":" + String.valueOf(min));
                Resources resources = getResources();
                mySwitchPreference.setSummary(isOneshot ? resources.getString(R.string.restart_once) : resources.getString(R.string.restart_repeat));
                mySwitchPreference.setChecked(true);
                mySwitchPreference.setID(id);
                mySwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean value = (Boolean)newValue;
                        if (!value)
                        {
                            task_list.removePreference(mySwitchPreference);
                            databaseOpration.delete(mySwitchPreference.getID());
                        }
                        return true;
                    }
                });
                task_list.addPreference(mySwitchPreference);
            }
        });
    }

    private void initEvent()
    {
        datePickDialog.setOnMDatePickDialogYesClickListener(new OnMDatePickDialogYesClickListener() {
            @Override
            public void YesClicked(int hour, int min, boolean isOneshot) {
                Log.w(TAG,String.valueOf(hour) + ":" + String.valueOf(min) + " " + String.valueOf(isOneshot));
                // The current time in milliseconds, as a string, becomes the new task's id for
                // both the database row and the switch.
                String uuid = String.valueOf(System.currentTimeMillis());
                // Seconds are always stored as 0. A false result is shown as the task-exists
                // toast, and no switch is added.
                boolean result = databaseOpration.insert(hour,min,0,isOneshot,uuid);
                if (result)
                {
                    // Repeats the switch setup of syncPreference with the new id, but adds the
                    // switch directly without runOnUiThread.
                    final MySwitchPreference switchPreference = new MySwitchPreference(PowerKitActivity.this);
                    switchPreference.setTitle(String.valueOf(hour) + ":" + String.valueOf(min));
                    Resources resources = getResources();
                    switchPreference.setSummary(isOneshot ? resources.getString(R.string.restart_once) : resources.getString(R.string.restart_repeat));
                    switchPreference.setChecked(true);
                    switchPreference.setID(uuid);
                    switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            boolean value = (Boolean)newValue;
                            if (!value)
                            {
                                task_list.removePreference(switchPreference);
                                databaseOpration.delete(switchPreference.getID());
                            }
                            return true;
                        }
                    });
                    task_list.addPreference(switchPreference);
                } else {
                    Toast(getResources().getString(R.string.task_existed));
                }
            }
        });
        // Clicking the add entry opens the time picker; its confirm is handled by the listener
        // registered above.
        addRebootTask.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean onPreferenceClick(Preference preference) {
                datePickDialog.show();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
