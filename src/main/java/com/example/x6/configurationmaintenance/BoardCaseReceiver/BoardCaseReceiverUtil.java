/*
 * Handles broadcasts that request an immediate reboot, start a background service after boot, add
 * or cancel timed entries, and add or remove names in a list of services to keep alive. Each
 * onReceive first initializes the three singletons it relies on, then branches on the intent
 * action. Time entries arrive as an hour:minute:second string that is parsed before being stored
 * in or removed from the time database. Service-list changes run on a worker thread under goAsync,
 * and the database result comes back to the user as a toast posted through a Handler.
 */
package com.example.x6.configurationmaintenance.BoardCaseReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.example.x6.configurationmaintenance.DataBase.ServiceDaemon.ServiceDaemonDatabaseOperation;
import com.example.x6.configurationmaintenance.DataBase.TimeTick.DatabaseOpration;
import com.example.x6.configurationmaintenance.Module.LogOperationManager;
import com.example.x6.configurationmaintenance.Service.RebootService;
import com.example.x6.configurationmaintenance.Utils.RebootUtil;

public class BoardCaseReceiverUtil extends BroadcastReceiver {
    private final String TAG=getClass().getSimpleName();
    /**
     * Action strings matched against intent.getAction(); only the service-list action is compared
     * ignoring case.
     */
    private final String shutDownNow="android.intent.action.MCREBOOT";
    private final String shutDownDY="android.intent.action.auto_power_shut";
    private final String shutDown="android.intent.action.MC_POWER_KIT";
    private final String bootStart="android.intent.action.BOOT_COMPLETED";
    private final String serviceDaemon="android.intent.action.MC_SERVICE_DAEMON";
    /**
     * Extra keys read from incoming intents; the sender must use the same keys or the defaults
     * passed to getIntExtra and getBooleanExtra apply.
     */
    private final String effectiveKey="effective";
    private final String powerTypeKey="power_type";
    private final String powerTimeKey="power_time";
    private final String shutDownTimeKey="shut_time";
    private final String serviceDaemonNameKey="serviceDaemonKey";
    private final String serviceDaemonEffectiveKey="serviceDaemonEffectiveKey";
    /**
     * Values expected in the service-list effective extra; -1 is also the default when the extra
     * is missing, so a bare broadcast is treated as an invalid operation.
     */
    private final int SERVICE_DAEMON_ADD=0;
    private final int SERVICE_DAEMON_IGNOR=-1;
    private final int SERVICE_DAEMON_REMOVE=1;
    /**
     * Accepted power_type values; anything else, including the default 3 used when the extra is
     * absent, falls through without action.
     */
    private final int TYPE_REBOOT_NOW=1;
    private final int TYPE_POWER_KIT=4;
    /**
     * Created with the constructing thread's looper, so toasts requested from worker threads are
     * posted back to that thread.
     */
    private Handler handler=new Handler();
    private DatabaseOpration databaseOpration;
    private LogOperationManager logOperationManager;
    private ServiceDaemonDatabaseOperation serviceDaemonDatabaseOperation;
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The singletons are initialized on every broadcast, so the receiver works even when it is
        // the first component started in the process; the ServiceDaemon initializer only builds an
        // instance on its first call.
        DatabaseOpration.initializeInstance(context);
        databaseOpration=DatabaseOpration.getInstance();
        ServiceDaemonDatabaseOperation.initializeInstance(context);
        serviceDaemonDatabaseOperation=ServiceDaemonDatabaseOperation.getInstance();
        LogOperationManager.initializeInstance(context);
        logOperationManager=LogOperationManager.getInstance();
        if(intent.getAction().equals(shutDownNow))
        {
            Log.w(TAG,"立即重启");
            RebootUtil.reboot(context);
        }
        else if(intent.getAction().equals(bootStart))//开机启动服务
        {
            Intent intent1=new Intent(context, RebootService.class);
            intent1.setAction("com.example.x6.configurationmaintenance.Service.RebootService");
            context.startService(intent1);
            // After starting the service, the log manager is asked to clear its stored process ID.
            logOperationManager.cleanLogProcessPID();
        }
        else if(intent.getAction().equals(shutDown)||intent.getAction().equals(shutDownDY))
        {
            // A missing type yields 3, which matches neither branch, so the broadcast is ignored.
            int type=intent.getIntExtra(powerTypeKey, 3);
            if(type==TYPE_REBOOT_NOW)
            {
                Log.w(TAG,"立即重启");
                RebootUtil.reboot(context);
                return;
            }
            else if(type==TYPE_POWER_KIT)
            {
                // The flag defaults to true, so a sender that omits it adds the entry instead of
                // cancelling it.
                boolean isAdd=intent.getBooleanExtra(effectiveKey,true);
                String shut_time=intent.getStringExtra(shutDownTimeKey);
                // A null time becomes an empty array so the length check rejects it with the same
                // toast; "23:30:00" splits into three parts and passes, while "23:30" gives two
                // and is rejected.
                String[] time=shut_time==null?new String[0]:shut_time.split(":");
                if(time.length!=3)
                {
                    Toast.makeText(context ,"传入时间格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                int hour;
                int min;
                int sec;
                // Parsing rejects non-digit parts such as "aa:30:00", but there is no range check,
                // so "25:61:99" is accepted as is.
                try
                {
                    hour=Integer.parseInt(time[0]);
                    min=Integer.parseInt(time[1]);
                    sec=Integer.parseInt(time[2]);
                }catch (Exception e)
                {
                    Toast.makeText(context ,"传入时间格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(isAdd)
                {
                    Log.w(TAG,"添加定时任务:"+String.valueOf(hour)+":"+String.valueOf(min)+":"+String.valueOf(sec));
                    // Stores the parsed time with a false flag and the current time in
                    // milliseconds as a string.
                    databaseOpration.insert(hour, min, sec, false,String.valueOf(System.currentTimeMillis()));
                } else {
                    Log.w(TAG,"取消定时任务:"+String.valueOf(hour)+":"+String.valueOf(min)+":"+String.valueOf(sec));
                    // Cancels by matching the same hour, minute and second triple.
                    databaseOpration.delete(hour, min, sec);
                }
            }
        }
        // This is a separate if rather than another else-if, but the action strings differ, so
        // only one branch runs for a given broadcast.
        if(intent.getAction().equalsIgnoreCase(serviceDaemon))//守护服务
        {
            final String serviceName=intent.getStringExtra(serviceDaemonNameKey);
            //keeps the broadcast alive until the database work below has finished
            final PendingResult pendingResult=goAsync();
            // Every case below calls pendingResult.finish exactly once, either immediately or at
            // the end of its worker thread.
            int serviceDaemonEffective=intent.getIntExtra(serviceDaemonEffectiveKey,SERVICE_DAEMON_IGNOR);
            switch (serviceDaemonEffective)
            {
                case SERVICE_DAEMON_IGNOR:
                    toast(context,"操作无效");
                    pendingResult.finish();
                    break;
                case SERVICE_DAEMON_ADD:
                    // The insert runs a root shell command and several queries, so it is kept off
                    // the receiver thread; insert is synchronized, so concurrent broadcasts are
                    // applied one at a time.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int result=serviceDaemonDatabaseOperation.insert(serviceName);
                            showServiceDaemonResult(context,result);
                            pendingResult.finish();
                        }
                    }).start();
                    break;
                case SERVICE_DAEMON_REMOVE:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int result=serviceDaemonDatabaseOperation.delete(serviceName);
                            Log.e(TAG, String.valueOf(result));
                            showServiceDaemonResult(context,result);
                            pendingResult.finish();
                        }
                    }).start();
                    break;
                default:
                    toast(context,"操作无效");
                    pendingResult.finish();
                    break;
            }
        }
    }
    /**
     * Maps the database result codes to toasts; SUCCESS and unrecognized codes other than the
     * listed failures show either the success message or nothing.
     */
    private void showServiceDaemonResult(final Context context, int result)
    {
        if(result==ServiceDaemonDatabaseOperation.SUCCESS)
        {
            toast(context,"操作成功");
        }
        else if(result==ServiceDaemonDatabaseOperation.SERVICE_EXISTED)
        {
            toast(context,"服务已存在");
        }
        else if(result==ServiceDaemonDatabaseOperation.SERVICE_FULL)
        {
            toast(context,"已到达守护服务最大数目，请先到关闭部分守护服务 \"配置维护->服务守护\"");
        }
        else if(result==ServiceDaemonDatabaseOperation.SERVICE_NOTEXISTED||result==ServiceDaemonDatabaseOperation.SERVICE_INVALID)
        {
            toast(context,"系统中没有此服务");
        }
        else if(result==ServiceDaemonDatabaseOperation.DATA_NOTEXISTED)
        {
            toast(context,"删除失败，没有找到此服务");
        }
    }
    /**
     * Null messages are dropped; the post lets callers on worker threads show a toast on the
     * handler's thread.
     */
    private void toast(final Context context,final String string)
    {
        if(string==null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,string,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
