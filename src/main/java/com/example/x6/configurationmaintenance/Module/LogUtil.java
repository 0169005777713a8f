/*
 * Keeps the Context given at construction, and the class has no other members.
 */
package com.example.x6.configurationmaintenance.Module;

import android.content.Context;

public class LogUtil {
    private Context context;

    public LogUtil(Context context) {
        this.context = context;
    }
}
