/*
 * Reboots the device through Android's PowerManager, passing "restart" as the reboot reason
 * string.
 */
package com.example.x6.configurationmaintenance.Utils;

import android.content.Context;
import android.os.PowerManager;

public class RebootUtil {
    public static void reboot(Context context){
        /* 获取电源管理器对象*/
        PowerManager manager =(PowerManager) context.getSystemService(Context.POWER_SERVICE);
        /*  电源管理器对象调用重启方法需要获取REBOOT权限*/
        manager.reboot("restart");
    }

}
