/*
 * Installs a daemon binary from the app's raw resources into /system/xbin when the file is absent,
 * then launches it in the background as root. startDaemon first checks ps output. If the daemon is
 * not running, it copies the binary via initDaemon when the file is missing and then runs it
 * through a private su helper.
 */
package com.example.x6.configurationmaintenance.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.x6.configurationmaintenance.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/*
* 1，该工具类提供了对daemon_powerKit的启动管理,包括daemon_powerKit的拷贝
*       1，探测daemon是否存在，如果不存在则进行拷贝
*       2，开始进行daemon的启动
* */
public class PowerKitDaemonUtil {
    private final String TAG = getClass().getSimpleName();
    private final String daemonName = "daemon_powerkit";
    private final String daemonPath = "/system/xbin/daemon_powerkit";
    private final String tempPath = "/sdcard/";
    private final String pidInfo = "pidInfo";
    private final String isDaemonRuningKey = "isDaemonRuningKey";

    private Context context;
    private SharedPreferences sharedPreferences;
    private SuCommand suCommand;
    private CopyFile copyFile;

    public PowerKitDaemonUtil(Context context){
        this.context = context;
        sharedPreferences = context.getSharedPreferences(pidInfo, Context.MODE_PRIVATE);
        suCommand = new SuCommand();
        copyFile = new CopyFile();
    }
    //判断daemon是否存在
    private boolean isDaemonExisted(){
        Log.d(TAG,"isDaemonExisted");
        File daemon = new File(daemonPath);
        if(daemon.exists()){
            return true;
        }else {
            return false;
        }
    }
    //初始化daemon
    private void initDaemon(){
        Log.d(TAG,"initDaemon");
        // The resource is first written to /sdcard by CopyFile and then copied as root. /system is
        // remounted read-write before the cp and chmod and back to read-only afterwards, with sync
        // flushing the writes.
        copyFile.copyFileFromRaw(context,R.raw.daemon_powerkit,daemonName,tempPath);
        suCommand.execRootCmdSilent("mount -o rw,remount /system");
        suCommand.execRootCmdSilent("cp " + tempPath + daemonName + " " + daemonPath);
        suCommand.execRootCmdSilent("rm " + tempPath + daemonName);
        suCommand.execRootCmdSilent("chmod 655 " + daemonPath);
        suCommand.execRootCmdSilent("mount -o ro,remount /system");
        suCommand.execRootCmdSilent("sync");
    }
    //判断daemon是否已经启动
    private boolean isDaemonRunning(){
        // Counts ps lines containing "system/bin/sh" and reports running when there are six or
        // more; the daemon's own name is not searched for.
        String cmd = "ps | grep \"system/bin/sh\"";
        Vector<String> vector = suCommand.execRootCmd(cmd);
        if(vector.size() >= 6){
            return true;
        }
        return false;
    }
    //开启daemon程序(启动程序会先将本地保存的一份拷贝到system下再开启daemon)
    public boolean startDaemon(){
        Log.d(TAG,"startDaemon");

        // A false return covers both an already-running daemon and a failed launch.
        if(isDaemonRunning()){
            Log.w(TAG,"守护程序已启动");
            return false;
        }else{
            if(isDaemonExisted() == false){
                Log.w(TAG,"初始化守护程序");
                this.initDaemon();
            }
            if(execRootCmdSilent(daemonPath + " &") == 0){

                return true;
            }else {
                return false;
            }
        }
    }
    private int execRootCmdSilent(String cmd){
        // Starts a su process, feeds it the command followed by exit, waits, and returns the
        // shell's exit value. Any exception leaves -1, and the stream is closed in finally.
        int result = -1;
        DataOutputStream dos = null;

        try {
            Process p = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(p.getOutputStream());

            dos.writeBytes(cmd + "\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            p.waitFor();
            result = p.exitValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dos != null ) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
