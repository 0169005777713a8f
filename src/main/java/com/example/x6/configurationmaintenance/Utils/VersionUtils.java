/*
 * Looks up this app's own PackageInfo and returns its version name or version code. Both getters
 * share getPackageInfo, which gives null when the lookup fails, so the name falls back to an empty
 * value and the code to -1.
 */
package com.example.x6.configurationmaintenance.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/*
* 获取本软件已安装的版本信息
* */
public class VersionUtils {
    public static String getVerName(Context context){
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static int getVersionCode(Context context){
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context){
        try {
            // Flags 0 asks only for the basic package fields, and the version values are among
            // them.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
