/*
 * Captures device logs through a singleton that wraps LogOperationUtil calls and reports outcomes
 * to an optional OnLogProcessChangeListener. State that outlives a call sits in a private
 * SharedPreferences file: an "always log" flag and the stored PIDs of the background main and
 * radio capture processes, with "-1" meaning none. initializeInstance must run before getInstance.
 * A background start compares the running PIDs with the stored pair before launching new
 * processes. A stop kills the running PIDs and clears both keys. Pack and clear requests run the
 * matching util call on a new thread and pass its result to the listener.
 */
package com.example.x6.configurationmaintenance.Module;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.x6.configurationmaintenance.Interface.LogPrecess.OnLogProcessChangeListener;
import com.example.x6.configurationmaintenance.Utils.LogOperationUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class LogOperationManager {
    private final String TAG = this.getClass().getSimpleName();


    private final String logPidFile = "logPidFile";
    private final String radioPidKey = "radioPidKey";
    private final String mainPidKey = "mainPidKey";
    private final String isLogAlwaysKey = "isLogAlwaysKey";

    /**
     * Sentinel for "no PID stored". The getters also return it when a key was never written, so a
     * missing key and a cleared key read the same.
     */
    private final String empty = "-1";

    /**
     * initDir creates all four directories if they are absent; both capture paths call it before
     * writing.
     */
    private final String tempLogDir = "/sdcard/MC_CONFIG_LOG/tempLog/";
    private final String continualLogDir = "/sdcard/MC_CONFIG_LOG/continualLog/";
    private final String tempLogPackDir = "/sdcard/MC_CONFIG_LOG/tempLogPack/";
    private final String continualLogPackDir = "/sdcard/MC_CONFIG_LOG/continualLogPack/";
    private Context context = null;
    private LogOperationUtil logOperationUtil;
    private static LogOperationManager logOperationManager = null;
    private SharedPreferences sharedPreferences;

    private OnLogProcessChangeListener onLogProcessChangeListener;


    /**
     * Private, so instances come only from initializeInstance; the preferences file is opened once
     * here and reused by every getter and setter.
     */
    private LogOperationManager(Context context) {
        this.context = context;
        logOperationUtil = new LogOperationUtil();
        sharedPreferences = context.getSharedPreferences(logPidFile, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance, so a later call with a different Context is
     * ignored.
     */
    public static synchronized void initializeInstance(Context context) {
        if (logOperationManager == null)
            logOperationManager = new LogOperationManager(context);
    }

    // return the instance
    // must call the initializeInstance(Context context) at first.
    public static synchronized LogOperationManager getInstance() {
        if (logOperationManager == null)
            throw new IllegalStateException("LogOperationManager is not initalized ,call initializeInstance(Context context) first");
        return logOperationManager;
    }

    /**
     * The listener may stay null; every callback site checks it first. Callbacks run on the worker
     * threads started below, not on the caller's thread.
     */
    public void setOnLogProcessChangeListener(OnLogProcessChangeListener onLogProcessChangeListener) {
        this.onLogProcessChangeListener = onLogProcessChangeListener;

    }

    /**
     * path is a directory prefix and timeString is appended to it directly, so output names are
     * path + timeString + suffix.
     */
    public void startBackgroundLogProcess(final String path, final String timeString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startSaveLogBackground(path, timeString);
            }
        }).start();
    }

    public void stopBackgroundLogProcess() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopSaveLogBackgroungd();
            }
        }).start();
    }

    /**
     * Runs one foreground capture of main, radio and dmesg output into three files; it does not
     * touch the stored PIDs or the always-log flag.
     */
    public void startFrontLogProcess(final String path, final String timeString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveLogSingle(path, timeString);
            }
        }).start();
    }

    // start log in background
    public synchronized void enableBackgroundProcess() {
        putIsAlwaysLog(true);
    }

    // close log in background
    public synchronized void disableBackgroundProcess() {
        putIsAlwaysLog(false);
    }

    public synchronized boolean isEnableBackgroundProcess() {
        return getIsAlwaysLog();
    }

    /**
     * Resets both stored PIDs without killing anything. If the always-log flag is set, it then
     * starts a fresh continual capture named with the current time in MMdd_HHmmss form. With "-1"
     * stored, the running PIDs can only match if getpids itself returns that string, so
     * startSaveLogBackground kills whatever is running before launching.
     */
    public synchronized void cleanLogProcessPID() {
        putLogRadioPID(empty);
        putLogMainPID(empty);
        if (isEnableBackgroundProcess()) {
            startBackgroundLogProcess(continualLogDir, new SimpleDateFormat("MMdd_HHmmss").format(System.currentTimeMillis()));
        }

    }

    /**
     * synchronized covers only creating the thread; the pack itself runs on the new thread outside
     * this lock.
     */
    public synchronized void startPackTempLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                _packTempLog();
            }
        }).start();
    }

    public synchronized void startPackContinualLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                _packContinualLog();
            }
        }).start();
    }

    public synchronized void startClearTempLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                _clearTempLog();
            }
        }).start();
    }

    public synchronized void startClearTempLogPack() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                _clearTempLogPack();
            }
        }).start();
    }


    public synchronized void startClearContinualLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                _clearContinualLog();
            }
        }).start();
    }

    public synchronized void startClearContinualLgoPack() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                _clearContimualLogPack();
            }
        }).start();
    }

    /**
     * Forwards whatever path string the util returns, unchanged, to the listener.
     */
    private void _packTempLog() {
        String path = logOperationUtil.packTempLog();
        if (onLogProcessChangeListener != null)
            onLogProcessChangeListener.onTempLogPackFinished(path);
    }

    private void _packContinualLog() {
        String path = logOperationUtil.packContinualLog();
        if (onLogProcessChangeListener != null)
            onLogProcessChangeListener.onContinualLogPackFinished(path);
    }

    private void _clearTempLog() {
        boolean isSucessful = logOperationUtil.clearTempLog();
        if (onLogProcessChangeListener != null)
            onLogProcessChangeListener.onTempLogClearFinished(isSucessful);
    }


    private void _clearTempLogPack() {
        boolean isSucessful = logOperationUtil.clearTempLogPack();
        if (onLogProcessChangeListener != null)
            onLogProcessChangeListener.onTempLogPackClearFinished(isSucessful);
    }

    private void _clearContinualLog() {
        boolean isSucessful = logOperationUtil.clearContinualLog();
        if (onLogProcessChangeListener != null)
            onLogProcessChangeListener.onContinualLogClearFinished(isSucessful);
    }

    private void _clearContimualLogPack() {
        boolean isSucessful = logOperationUtil.clearContinualLogPack();
        if (onLogProcessChangeListener != null)
            onLogProcessChangeListener.onContinualLogPackClearFinished(isSucessful);
    }

    /**
     * For example, path "/a/" and timeString "T" give "/a/Tmain_log.txt", "/a/Tradio_log.txt" and
     * "/a/Tdmesg_log.txt".
     */
    private boolean saveLogSingle(String path, String timeString) {
        initDir();
        String files[] = {path + timeString + "main_log.txt", path + timeString + "radio_log.txt", path + timeString + "dmesg_log.txt"};
        // The && chain short-circuits: if the main capture fails, radio and dmesg are not
        // attempted and the result is false, yet the listener still gets all three names.
        boolean result = logOperationUtil.logMainFront(files[0]) && logOperationUtil.logRadioFront(files[1]) && logOperationUtil.dmesgFrong(files[2]);

        if (onLogProcessChangeListener != null)
            onLogProcessChangeListener.onLogFrontProcessFinished(result, files);

        return result;
    }

    /**
     * Clears the flag before killing, so a later cleanLogProcessPID will not restart capture. The
     * stored PIDs are reset only when getpids returns a list, and the listener is told true in
     * both branches.
     */
    private synchronized boolean stopSaveLogBackgroungd() {
        Log.d(TAG, "Clean All PIDS");
        disableBackgroundProcess();
        Vector<String> realRunning = logOperationUtil.getpids();
        if (realRunning != null) {
            for (String pid : realRunning) {
                Log.d(TAG, "Kill " + pid);
                logOperationUtil.killProcess(pid);
            }
            putLogRadioPID(empty);
            putLogMainPID(empty);

        } else
            Log.w(TAG, "Nothing to kill");
        if (onLogProcessChangeListener != null) {
            onLogProcessChangeListener.onLogBackgroundProcessFinished(true);
        }
        return true;
    }

    private synchronized void initDir() {
        File tempLog = new File(tempLogDir);
        File continualLog = new File(continualLogDir);
        File tempLogPack = new File(tempLogPackDir);
        File continualLogPack = new File(continualLogPackDir);
        if (!tempLog.exists()) {
            tempLog.mkdirs();
        }
        if (!continualLog.exists()) {
            continualLog.mkdirs();
        }
        if (!tempLogPack.exists()) {
            tempLogPack.mkdirs();
        }
        if (!continualLogPack.exists()) {
            continualLogPack.mkdirs();
        }
    }


    /**
     * Sets the flag first, so it stays on even if the launch below fails. A null list from getpids
     * skips the checks and goes straight to launching. A list whose size is not two is killed and
     * the stored PIDs are cleared. Exactly two PIDs are kept only if they match the stored pair.
     */
    private synchronized void startSaveLogBackground(String path, String timeString) {
        enableBackgroundProcess();
        initDir();
        Vector<String> realRunning = logOperationUtil.getpids();
        if (realRunning != null) {
            if (realRunning.size() != 2) {

                for (String pid : realRunning) {

                    logOperationUtil.killProcess(pid);
                }
                putLogRadioPID(empty);
                putLogMainPID(empty);
            } else {
                // Accepts the pair in either order but requires the two to differ. With stored
                // main "100" and radio "200", ["200","100"] passes, while ["100","100"] and
                // ["100","300"] fail and are killed.
                if ((realRunning.get(0).equals(getLogMainPID()) || realRunning.get(0).equals(getLogRadioPID())) && (realRunning.get(1).equals(getLogMainPID()) || realRunning.get(1).equals(getLogRadioPID())) && !realRunning.get(0).equals(realRunning.get(1))) {
                    Log.w(TAG, "log main and log radio process is running...");
                    if (onLogProcessChangeListener != null) {
                        onLogProcessChangeListener.onLogBackgroundProcessFinished(true);
                    }
                    return;
                } else {

                    Log.e(TAG, "log main and log radio pid not equal save pids");
                    for (String pid : realRunning) {

                        logOperationUtil.killProcess(pid);
                    }
                    putLogRadioPID(empty);
                    putLogMainPID(empty);
                }

            }

        }


        // The same path + timeString prefix names the capture files. The util must return exactly
        // two PIDs; any other outcome reports false and stores nothing.
        Vector<String> pids = logOperationUtil.logBackup(path + timeString);
        if (pids == null || pids.size() != 2) {
            if (onLogProcessChangeListener != null) {
                onLogProcessChangeListener.onLogBackgroundProcessFinished(false);
            }
            return;
        }


        if (pids.size() == 2) {
            // Index 0 is stored as main and index 1 as radio, so the util's return order must
            // match.
            putLogMainPID(pids.get(0));
            putLogRadioPID(pids.get(1));
        } else {
            if (onLogProcessChangeListener != null) {
                onLogProcessChangeListener.onContinualLogPackClearFinished(false);
            }
        }


        // The PIDs are already stored at this point, so a failed kernel-message capture still
        // leaves the background processes recorded; only the callback reports false.
        if (logOperationUtil.get_kmesg(path + timeString)) {
            if (onLogProcessChangeListener != null) {
                onLogProcessChangeListener.onLogBackgroundProcessFinished(true);
            }
        } else {
            if (onLogProcessChangeListener != null) {
                onLogProcessChangeListener.onLogBackgroundProcessFinished(false);
            }
        }


    }

    /**
     * commit() writes synchronously, so the flag is persisted before the method returns.
     */
    private synchronized void putIsAlwaysLog(boolean isAlways) {
        sharedPreferences.edit().putBoolean(isLogAlwaysKey, isAlways).commit();
    }

    private synchronized boolean getIsAlwaysLog() {
        return sharedPreferences.getBoolean(isLogAlwaysKey, false);
    }

    /**
     * A null PID is ignored, so the previously stored value stays.
     */
    private synchronized void putLogMainPID(String PID) {
        if (PID == null)
            return;
        Log.w(TAG, "PUT MAIN PID:" + PID);
        sharedPreferences.edit().putString(mainPidKey, PID).commit();
    }

    private synchronized void putLogRadioPID(String PID) {
        if (PID == null)
            return;
        Log.w(TAG, "PUT RADIO PID:" + PID);
        sharedPreferences.edit().putString(radioPidKey, PID).commit();

    }

    /**
     * Reads the key twice, once for the log line and once for the return value.
     */
    private synchronized String getLogMainPID() {
        Log.w(TAG, "GET MAIN PID:" + sharedPreferences.getString(mainPidKey, empty));
        return sharedPreferences.getString(mainPidKey, empty);
    }

    private synchronized String getLogRadioPID() {
        Log.w(TAG, "GET RADIO PID:" + sharedPreferences.getString(radioPidKey, empty));
        return sharedPreferences.getString(radioPidKey, empty);
    }


}
