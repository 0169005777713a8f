/*
 * Runs a settings screen for capturing, packing and clearing two kinds of logs: one-shot temp logs
 * and continual background logs, each kept in fixed directories on the sdcard. onCreate creates
 * those directories and sets up the LogOperationManager singleton with this activity as its
 * listener. It then looks up the preferences and wires their handlers. Most handlers show a
 * non-cancelable progress dialog and start an operation on the manager. The manager reports back
 * through the OnLogProcessChangeListener callbacks, which toast the outcome and dismiss the
 * dialog. The dialog and toast helpers post to the UI thread with runOnUiThread, so the callbacks
 * may run on any thread.
 */
package com.example.x6.configurationmaintenance.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.x6.configurationmaintenance.Interface.LogPrecess.OnLogProcessChangeListener;
import com.example.x6.configurationmaintenance.Module.LogOperationManager;
import com.example.x6.configurationmaintenance.R;

import java.io.File;
import java.text.SimpleDateFormat;

public class LogExportActivity extends PreferenceActivity implements OnLogProcessChangeListener{

    /**
     * Built from the runtime class, so log lines are tagged "LogExportActivity".
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Holds the activity itself so the anonymous listener classes can build dialogs and toasts,
     * where a bare this would mean the inner class.
     */
    private Context context;

    private PreferenceCategory menuTitle;

    private PreferenceCategory tempLog;
    private Preference tempLogRecord;
    private Preference tempLogPack;
    private Preference tempLogFileClear;
    private Preference tempLogFilePackClear;

    private PreferenceCategory continualLog;
    private SwitchPreference continualLogRecord;
    private Preference continualLogPack;
    private Preference continualLogFileClear;
    private Preference continualLogFilePackClear;

    private LogOperationManager logOperationManager;

    /**
     * The temp and continual log directories are passed to the manager as output folders. The two
     * pack directories are only created here, by initDir.
     */
    private final String tempLogDir = "/sdcard/MC_CONFIG_LOG/tempLog/";
    private final String continualLogDir = "/sdcard/MC_CONFIG_LOG/continualLog/";
    private final String tempLogPackDir = "/sdcard/MC_CONFIG_LOG/tempLogPack/";
    private final String continualLogPackDir = "/sdcard/MC_CONFIG_LOG/continualLogPack/";

    /**
     * Codes passed to clearLog to pick which clear operation to start once the user confirms.
     */
    private final int TEMP_LOG = 1;
    private final int TEMP_LOG_PACK = 2;
    private final int CONTINUAL_LOG = 3;
    private final int CONTINUAL_LOG_PACK = 4;

    /**
     * A single dialog is shared by every operation, so starting a second one only replaces the
     * message of the first.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before initView can find them by key.
        addPreferencesFromResource(R.xml.log_export);
        context = this;
        initDir();
        // initializeInstance has to run before getInstance. The listener is set before any handler
        // is wired, so every operation started from this screen reports back here.
        LogOperationManager.initializeInstance(this);
        logOperationManager = LogOperationManager.getInstance();
        logOperationManager.setOnLogProcessChangeListener(this);
        initView();
        initEvent();
    }

    private void initView(){
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog closes only through dissProgressDialog. If an operation
        // never calls back, the dialog stays up.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getResources().getString(R.string.tips));

        tempLogRecord = findPreference(getResources().getString(R.string.temp_log_record));
        tempLogPack = findPreference(getResources().getString(R.string.temp_log_file_pack));
        tempLogFileClear = findPreference(getResources().getString(R.string.temp_log_file_clear));
        tempLogFilePackClear = findPreference(getResources().getString(R.string.temp_log_file_pack_clear));

        // The cast requires this key to name a SwitchPreference in the log_export layout.
        continualLogRecord = (SwitchPreference)findPreference(getResources().getString(R.string.continual_log_record));
        continualLogPack = findPreference(getResources().getString(R.string.continual_log_file_pack));
        continualLogFileClear = findPreference(getResources().getString(R.string.continual_log_file_clear));
        continualLogFilePackClear = findPreference(getResources().getString(R.string.continual_log_file_pack_clear));

        // Sets the switch from the manager's background-process state, overriding whatever value
        // the preference itself has stored.
        if(logOperationManager.isEnableBackgroundProcess()){
            continualLogRecord.setChecked(true);
        }else{
            continualLogRecord.setChecked(false);
        }
    }

    private void initEvent(){
        tempLogPack.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uses a literal message here, while the continual pack handler uses the packing
                // string resource. The result arrives in onTempLogPackFinished.
                showProgressDialog("正在打包...");
                logOperationManager.startPackTempLog();
                return true;
            }
        });
        tempLogFileClear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                clearLog(TEMP_LOG);
                return true;
            }
        });
        tempLogFilePackClear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                clearLog(TEMP_LOG_PACK);
                return true;
            }
        });
        continualLogPack.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showProgressDialog(getResources().getString(R.string.packing));
                logOperationManager.startPackContinualLog();
                return true;
            }
        });
        continualLogFileClear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Clearing continual logs is refused while background recording is on. No
                // confirmation dialog is shown in that case, only a toast.
                if(!logOperationManager.isEnableBackgroundProcess()){
                    clearLog(CONTINUAL_LOG);
                }else{
                    Toast(getResources().getString(R.string.close_continual_log_first));
                }
                return true;
            }
        });
        continualLogFilePackClear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                clearLog(CONTINUAL_LOG_PACK);
                return true;
            }
        });
        continualLogRecord.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // onPreferenceChange runs before the new value is stored, so isChecked() still
                // gives the old state and newValue is ignored. For example, a switch that is on
                // reads true, which means the user is turning it off, so the process is stopped.
                // Returning true lets the toggle take effect.
                boolean isAlways = continualLogRecord.isChecked();
                if(isAlways){
                    Log.w(TAG,"停止服务");
                    logOperationManager.stopBackgroundLogProcess();
                }else{
                    Log.w(TAG,"启动服务");
                    // The second argument is the current time formatted in the default locale. For
                    // example, 3 January at 14:05:09 gives "0103_140509".
                    logOperationManager.startBackgroundLogProcess(continualLogDir, new SimpleDateFormat("MMdd_HHmmss").format(System.currentTimeMillis()));
                }
                return true;
            }
        });
        tempLogRecord.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog stays up until onLogFrontProcessFinished dismisses it.
                showProgressDialog(getResources().getString(R.string.geting_log));

                logOperationManager.startFrontLogProcess(tempLogDir,new SimpleDateFormat("MMdd_HHmmss").format(System.currentTimeMillis()));
                return true;
            }
        });
    }

    /**
     * Shows a confirmation dialog on the UI thread. Only the positive button starts an operation;
     * the negative button does nothing.
     */
    private void clearLog(final int type){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(getResources().getString(R.string.clean_log_tips))
                        .setTitle(getResources().getString(R.string.warning))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The progress dialog is shown before the manager call. Each clear
                                // operation's finish callback is what dismisses it.
                                showProgressDialog(getResources().getString(R.string.cleaning));
                                switch (type){
                                    case TEMP_LOG:
                                        logOperationManager.startClearTempLog();
                                        break;
                                    case TEMP_LOG_PACK:
                                        logOperationManager.startClearTempLogPack();
                                        break;
                                    case CONTINUAL_LOG:
                                        logOperationManager.startClearContinualLog();
                                        break;
                                    case CONTINUAL_LOG_PACK:
                                        logOperationManager.startClearContinualLgoPack();
                                        break;
                                    // An unknown type starts no operation and so gets no callback,
                                    // so the dialog just shown is dismissed here.
                                    default:
                                        dissProgressDialog();
                                        break;
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
            }
        });

    }

    /**
     * mkdirs also creates missing parent folders. Its result is not checked, so a failed create
     * goes unnoticed here.
     */
    private void initDir(){
        File tempLog = new File(tempLogDir);
        File continualLog = new File(continualLogDir);
        File tempLogPack = new File(tempLogPackDir);
        File continualPack = new File(continualLogPackDir);
        if(!tempLog.exists()){
            tempLog.mkdirs();
        }
        if(!continualLog.exists()){
            continualLog.mkdirs();
        }
        if(!tempLogPack.exists()){
            tempLogPack.mkdirs();
        }
        if(!continualPack.exists()){
            continualPack.mkdirs();
        }
    }

    /**
     * The body is empty: starting background recording shows no progress dialog, so there is
     * nothing to dismiss or report.
     */
    @Override
    public void onLogBackgroundProcessFinished(boolean isSucessful) {

    }

    @Override
    public void onLogFrontProcessFinished(boolean isSucessful,String[] filePath) {
        // Only the success flag is used; the returned file paths are not shown.
        dissProgressDialog();
        // Picks the success or failure string from the flag.
        String message = isSucessful ? getResources().getString(R.string.get_log_sucessful) : getResources().getString(R.string.get_log_failed);
        Toast(message);
    }

    @Override
    public void onTempLogPackFinished(String path) {
        // A null path means packing failed. Otherwise the output path is appended to the success
        // message.
        if(path != null){
            Toast(getResources().getString(R.string.pack_sucessful_show_dir) + path);
        }else{
            Toast(getResources().getString(R.string.pack_failed));
        }
        dissProgressDialog();
    }

    @Override
    public void onContinualLogPackFinished(String path) {
        // Same handling as the temp pack: null means failure, and a non-null path is shown to the
        // user.
        if(path != null){
            Toast(getResources().getString(R.string.pack_sucessful_show_dir) + path);
        }else{
            Toast(getResources().getString(R.string.pack_failed));
        }
        dissProgressDialog();
    }

    @Override
    public void onTempLogClearFinished(boolean isSucessful) {
        // All four clear callbacks share this pattern: a generic success or failure toast, then
        // the dialog is dismissed.
        if(isSucessful){
            Toast(getResources().getString(R.string.operation_success));
        }else{
            Toast(getResources().getString(R.string.operation_failed));
        }
        dissProgressDialog();
    }

    @Override
    public void onTempLogPackClearFinished(boolean isSucessful) {
        if(isSucessful){
            Toast(getResources().getString(R.string.operation_success));
        }else{
            Toast(getResources().getString(R.string.operation_failed));
        }
        dissProgressDialog();
    }

    @Override
    public void onContinualLogClearFinished(boolean isSucessful) {
        if(isSucessful){
            Toast(getResources().getString(R.string.operation_success));
        }else{
            Toast(getResources().getString(R.string.operation_failed));
        }
        dissProgressDialog();
    }

    @Override
    public void onContinualLogPackClearFinished(boolean isSucessful) {
        if(isSucessful){
            Toast(getResources().getString(R.string.operation_success));
        }else{
            Toast(getResources().getString(R.string.operation_failed));
        }
        dissProgressDialog();
    }

    /**
     * The helper is named like the widget class, so the real Toast is called by its fully
     * qualified name. A null message is dropped silently, and each toast uses the long duration.
     */
    private void Toast(final String message){
        if(message == null)return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(context,message, android.widget.Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showProgressDialog(String message){
        // A null message falls back to the generic operationing string.
        final String finalMessage = message == null ? getResources().getString(R.string.operationing) : message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards against being called before initView has created the dialog.
                if(progressDialog != null){
                    progressDialog.setMessage(finalMessage);
                    progressDialog.show();
                }

            }
        });

    }

    /**
     * Dismissal is posted to the same UI-thread queue as show, so a dismiss requested after a show
     * always runs after it.
     */
    private void dissProgressDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        });
    }
}
