/*
 * Runs logcat, dmesg, ps, kill, tar and rm through the root shell inherited from SuCommand to
 * capture logs, stop background captures, archive log folders and empty them. Capture methods
 * write to a path the caller supplies, while packing and clearing act on four fixed folders under
 * /sdcard/MC_CONFIG_LOG. Background captures are launched with a trailing "&". Their PIDs are
 * recovered afterwards by parsing ps output, and those PIDs are what killProcess and
 * isLogProcessRunning then take.
 */
package com.example.x6.configurationmaintenance.Utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Vector;

/*
    提供log相关的常用的操作方法
    1，可实现抓取常用log信息------（main（-d，-f），redio（-d，-f））、dmesg
    2，可实现杀死抓取log进程
    3、可实现log压缩
*/

public class LogOperationUtil extends SuCommand{
    private final String TAG = getClass().getSimpleName();
    private final String tempLogDir = "/sdcard/MC_CONFIG_LOG/tempLog/";
    private final String continualLogDir = "/sdcard/MC_CONFIG_LOG/continualLog/";
    private final String tempLogPackDir = "/sdcard/MC_CONFIG_LOG/tempLogPack/";
    private final String continualLogPackDir = "/sdcard/MC_CONFIG_LOG/continualLogPack/";
    public LogOperationUtil() {
    }
    //执行回传抓log的相关命令
    public Vector<String> logBackup(String filePath){
        // Starts the background main capture and, only if it succeeds, the radio one, because &&
        // short-circuits. The PIDs come from getpids, and null is returned if either start fails.
        Vector<String> result = null;
        if(logMainAlways(filePath) == true && logRadioAlways(filePath) == true){
            result = getpids();
        }
        return result;
    }


    //执行对main log的抓取命令
    public boolean logMainFront(String filePath){
        return logMainSingle(filePath);
    }
    //执行对radio log的抓取命令
    public boolean logRadioFront(String filePath){
        return logRadioSingle(filePath);
    }
    //执行对dmesg的抓取命令
    public boolean dmesgFrong(String filePath){
        return dmesg(filePath);
    }
    //杀死一个log抓取进程
    public boolean killProcess(String PID){
        return killLogProcess(PID);
    }
    //查看输入PID的进程是否存在
    public boolean isLogProcessRunning(String PID){
        return isLogRunning(PID);
    }
    //打包普通log(临时log)
    public String packTempLog(){
        return tempLogPack();
    }
    //打包后台抓取的log文件夹，log在此文件夹中（continual）
    public String packContinualLog(){
        return continualLogPack();
    }
    //清理continual目录的内容
    public boolean clearContinualLog(){
        return continualLogClear();
    }
    //清理tempLog目录的内容
    public boolean clearTempLog(){
        return tempLogClear();
    }
    //清理continual打包目录的内容
    public boolean clearContinualLogPack(){
        return continualLogPackClear();
    }
    //清理tempLog打包目录的内容
    public boolean clearTempLogPack(){
        return tempLogPackClear();
    }

    private boolean continualLogClear(){
        // The shell expands the trailing *, so the folder's contents are removed but the folder
        // itself stays; names starting with a dot are not matched. The other three clear methods
        // work the same way on their own folders.
        String cmd = "rm -rf " + continualLogDir + "*";
        if (execRootCmdSilent(cmd) == 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean tempLogClear(){
        String cmd = "rm -rf " + tempLogDir + "*";
        if (execRootCmdSilent(cmd) == 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean continualLogPackClear(){
        String cmd = "rm -rf " + continualLogPackDir + "*";
        if (execRootCmdSilent(cmd) == 0) {
            return true;
        } else {
            return false;
        }
    }
    private boolean tempLogPackClear(){
        String cmd = "rm -rf " + tempLogPackDir + "*";
        if (execRootCmdSilent(cmd) == 0) {
            return true;
        } else {
            return false;
        }
    }

    private String continualLogPack(){
        // The name uses the current time as month-day_hour-minute-second. The same timeStup value
        // rebuilds the returned path, so it names the archive tar created, and null means tar
        // exited non-zero. Two packs within one second produce the same name. tempLogPack follows
        // the same steps for the temp folders.
        String timeStup = new SimpleDateFormat("MMdd_HHmmss").format(System.currentTimeMillis());
        String cmd = "busybox tar -cjvf " + continualLogPackDir + timeStup + "_continual_log_pack.tar.bz2 " + continualLogDir;
        String result = null;
        if(execRootCmdSilent(cmd) == 0){
            result = continualLogPackDir + timeStup + "_continual_log_pack.tar.bz2";
        }
        return result;
    }
    private String tempLogPack(){
        String timeStup = new SimpleDateFormat("MMdd_HHmmss").format(System.currentTimeMillis());
        String cmd = "busybox tar -cjvf " + tempLogPackDir + timeStup + "_temp_log_pack.tar.bz2 " + tempLogDir;
        String result = null;
        if(execRootCmdSilent(cmd) == 0){
            result = tempLogPackDir + timeStup + "_temp_log_pack.tar.bz2";
        }
        return result;
    }
    //通过后台方式抓取main log
    private boolean logMainAlways(String filePath){
        if(filePath == null){
            return false;
        }
        // Without -d, logcat keeps running and writing to filePath + "_main.log"; backRun puts it
        // in the background so this call returns at once. The radio variant differs only by -b
        // radio and its suffix.
        String cmd = "logcat -v time -f " + shellQuote(filePath + "_main.log");
        Log.w(TAG,cmd);
        return backRun(cmd);
    }
    //通过后台的方式抓取radio log
    private boolean logRadioAlways(String filePath){
        if(filePath == null){
            return false;
        }
        String cmd = "logcat -b radio -v time -f " + shellQuote(filePath + "_radio.log");
        Log.w(TAG,cmd);
        return backRun(cmd);
    }
    //抓取/proc/kmsg中的信息
    public boolean get_kmesg(String filePath) {
        if (filePath == null) {
            return false;
        }
        // Reading /proc/kmsg waits for new kernel messages, so this capture is backgrounded too;
        // its output suffix is "+dmesg.log".
        String cmd = "cat /proc/kmsg > " + shellQuote(filePath + "+dmesg.log");
        Log.w(TAG,cmd);
        return backRun(cmd);
    }
    //执行抓取一次main log
    private boolean logMainSingle(String filePath){
        boolean result = false;
        if(filePath == null){
            return result;
        }
        // -d dumps the current buffer and exits, and the path is used exactly as given, with no
        // suffix added.
        String cmd = "logcat -v time -d -f " + shellQuote(filePath);
        Log.w(TAG,cmd);
        if(execRootCmdSilent(cmd)==0){
            result = true;
        }
        return result;
    }
    //执行抓取一次radio log
    private boolean logRadioSingle(String filePath){
        boolean result = false;
        if(filePath == null){
            return result;
        }
        String cmd = "logcat -b radio -v time -d -f " + shellQuote(filePath);
        Log.w(TAG,cmd);
        if(execRootCmdSilent(cmd)==0){
            result = true;
        }
        return result;
    }
    //执行一次dmesg
    private boolean dmesg(String filePath){
        boolean result = false;
        if(filePath == null) {
            return result;
        }
        String cmd = "dmesg > " + shellQuote(filePath + "_dmesg.log");
        Log.w(TAG,cmd);
        if (execRootCmdSilent(cmd)==0) {
            result = true;
        }
        return result;
    }
    //查看所有后台log抓取进程
    public Vector<String> getpids(){
        Vector<String> pids = new Vector<>();
        Vector<String> result = execRootCmd("ps | grep logcat");
        if(result == null || result.size() == 0){
            return null;
        }else {
            for(String temp :result){
                // ps rows are laid out as USER PID PPID..., so a row is kept only when its parent
                // PID is 1; for example, "root 2345 1 ..." adds "2345". A single line with fewer
                // than three fields makes the whole result null, and empty ps output also gives
                // null rather than an empty vector.
                String[] tempString = temp.split("\\s+");
                if(tempString == null || tempString.length <3){
                    pids = null;
                    break;
                }else if(tempString[2].trim().equals("1")){
                    pids.add(tempString[1].trim());
                }
            }
        }
        return pids;
    }
    //通过后台的方式执行cmd命令
    private boolean backRun(String cmd) {
        if (cmd == null || cmd.isEmpty()) {
            return false;
        }
        boolean result = false;
        // The trailing & backgrounds the command inside the su shell, so execRootCmdSilent does
        // not wait for it to finish.
        String runCmd = cmd + " &";
        if (execRootCmdSilent(runCmd)==0){
            result = true;
        }
        return result;
    }
    //通过进程ID号，杀死log抓取进程
    private boolean killLogProcess(String PID){
        boolean result = false;
        if(PID == null){
            return false;
        }
        String cmd = "kill " + shellQuote(PID);
        if(execRootCmdSilent(cmd) == 0){
            result = true;
        }
        return result;
    }
    //查看是否有PID为输入值的进程存在
    private boolean isLogRunning(String PID){
        //放回值为true说明存在对应PID的log进程
        String cmd = "ps | grep \"logcat\"";
        Vector<String> results = execRootCmd(cmd);
        if(results.size() == 0){
            return false;
        }
        for(String result :results){
            String[] temp = result.split("\\s+");
            if(temp.length<2){
                continue;
            }
            // Compares the second column, the PID, by exact string equality and returns on the
            // first match.
            if(!temp[1].equals(PID)){
                continue;
            }
            return true;
        }
        return false;
    }
    //将参数用单引号包裹，作为shell的单个字面参数
    private String shellQuote(String arg){
        // a'b becomes 'a'\''b', which the shell reads as the single word a'b. Callers check for
        // null first because a null arg would throw here.
        return "'" + arg.replace("'", "'\\''") + "'";
    }
    @Override
    public int execRootCmdSilent(String cmd){
        return super.execRootCmdSilent(cmd);
    }
    @Override
    public Vector<String> execRootCmd(String cmd){
        return super.execRootCmd(cmd);
    }

}
