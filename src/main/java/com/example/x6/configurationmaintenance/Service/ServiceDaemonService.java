/*
 * Keeps a list of other apps' services alive. Every two seconds it checks whether each one is
 * running and, if not, starts it with an "am startservice" shell command through a root shell. The
 * list arrives through a database-change listener that replaces the services array, and the loop
 * runs forever on the IntentService worker thread. Each entry has the form
 * package/fully.qualified.ClassName; entries in any other form are skipped.
 */
package com.example.x6.configurationmaintenance.Service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.x6.configurationmaintenance.DataBase.ServiceDaemon.ServiceDaemonDatabaseOperation;
import com.example.x6.configurationmaintenance.Interface.ServiceDaemonDatabase.OnServiceDaemonDatabaseChangeListener;
import com.example.x6.configurationmaintenance.Utils.SuCommand;

import java.util.List;

public class ServiceDaemonService extends IntentService
{
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Logging in the loop happens only when this is true; it is false here and never changed.
     */
    private boolean DEBUG = false;
    /**
     * Result codes of isServiceRunning, matched by the switch in the loop.
     */
    private final int ISRUNNING = 1;
    private final int INVALID = -1;
    private final int NOTRUNNING = 0;

    /**
     * Replaced whole by the listener, so each pass works with whichever array was stored last.
     */
    private String services[];

    private ServiceDaemonDatabaseOperation serviceDaemonDatabaseOperation;
    private SuCommand suCommand;

    public ServiceDaemonService()
    {
        super("ServiceDaemonService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        ServiceDaemonDatabaseOperation.initializeInstance(this);
        this.serviceDaemonDatabaseOperation = ServiceDaemonDatabaseOperation.getInstance();
        this.suCommand = new SuCommand();
        this.serviceDaemonDatabaseOperation.setOnServiceDaemonDatabaseChangeListener(new OnServiceDaemonDatabaseChangeListener()
        {
            @Override
            public void onServiceDaemonDataBaseChange(String[] newServices)
            {
                services = newServices;
            }
        });

        while (true)
        {
            mDelay(2000);

            if (DEBUG)
                Log.w(TAG, "守护服务正在运行");

            if (services == null || services.length == 0)
            {
                if (DEBUG)
                    Log.w(TAG, "没有需要守护的服务");
                continue;
            }

            for (String service : services)
            {

                String packageName = null;
                String serviceName = null;
                String shortServiceName = null;
                String intentServiceName = null;

                String temp[] = service.split("/");

                // An entry with no slash or with more than one slash leaves both names null and is
                // skipped.
                if (temp.length == 2)
                {
                    packageName = temp[0];
                    serviceName = temp[1];
                }

                if (packageName != null && serviceName != null)
                {
                    // 去掉服务名中的包名前缀
                    shortServiceName = serviceName.substring(packageName.length(), serviceName.length()).trim();

                    // For "com.a/com.a.MySvc", the class name loses its first packageName.length()
                    // characters, giving ".MySvc". intentServiceName only marks that both names
                    // were parsed, and packageName + shortServiceName gives back "com.a.MySvc" for
                    // the running check.
                    intentServiceName = packageName + "/" + shortServiceName;
                }

                if (intentServiceName != null)
                {
                    switch (isServiceRunning(this, packageName + shortServiceName))
                    {
                        case INVALID:
                            if (DEBUG)
                                Log.e(TAG, "无效的服务名");
                            break;
                        case ISRUNNING:
                            if (DEBUG)
                                Log.e(TAG, packageName + shortServiceName + "正在运行...");
                            break;
                        case NOTRUNNING:
                            if (DEBUG)
                                Log.e(TAG, "服务：" + packageName + shortServiceName + " 未运行，现在启动");
                            // The raw entry is passed to am, single-quoted so the shell treats it
                            // as one argument.
                            String startServiceCommand = "am startservice -n " + shellQuote(service);
                            suCommand.execRootCmdSilent(startServiceCommand);
                            break;
                        default:
                            if (DEBUG)
                                Log.e(TAG, "守护服务正在守护");
                            break;
                    }
                }

            }

        }
    }

    private static String shellQuote(String argument)
    {
        // Wraps the argument in single quotes and turns each embedded quote into '\'' (close,
        // escaped quote, reopen), so a'b becomes 'a'\''b'.
        return "'" + argument.replace("'", "'\\''") + "'";
    }

    private void startService(String packageName, String serviceName)
    {
        if (packageName != null && serviceName != null)
        {
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + serviceName);
            startService(intent);
        }
    }

    private int isServiceRunning(Context context, String serviceName)
    {
        // An empty name counts as invalid. So does an empty list of running services below, in
        // which case the loop starts nothing.
        if (serviceName.equals("") || serviceName == null)
        {
            return INVALID;
        }

        List<ActivityManager.RunningServiceInfo> runningServiceInfos = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);

        if (runningServiceInfos.size() <= 0)
        {
            return INVALID;
        }

        for (int i = 0; i < runningServiceInfos.size(); i++)
        {
            ActivityManager.RunningServiceInfo serviceInfo = runningServiceInfos.get(i);

            ComponentName serviceCMP = serviceInfo.service;

            // Compares only the class name, so a service with the same class name in any package
            // counts as running.
            if (serviceCMP.getClassName().equals(serviceName))
            {
                return ISRUNNING;
            }
        }
        return NOTRUNNING;
    }

    private void mDelay(long delayTime)
    {
        try
        {
            Thread.sleep(delayTime);
        } catch (InterruptedException e)
        {
            // An interrupt is only printed, and the loop carries on with its next pass.
            e.printStackTrace();
        }
    }
}
