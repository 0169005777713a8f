/*
 * Handles a second rotation-related system property in the same way as RotateManager. Only the
 * RK3288 variants get a real key; the other listed models and any unlisted model leave it null.
 * Setting the listener writes the value at once and reports the result.
 */
package com.example.x6.configurationmaintenance.Module;

import android.os.Build;

import com.example.x6.configurationmaintenance.Common.BuildModel;
import com.example.x6.configurationmaintenance.Interface.OnRotateChangedListener;
import com.example.x6.configurationmaintenance.Utils.SystemBuildProp;

public class SecondRotateManager {

    private SystemBuildProp systemBuildProp = SystemBuildProp.getSystemBuildProp();
    private OnRotateChangedListener onRotateChangedListener;
    private String rotateKey;

    public SecondRotateManager() {
        // RK3399, A33, H3 and unlisted models all end with rotateKey null, so every read or write
        // passes null to SystemBuildProp.
        switch (Build.MODEL) {
            case BuildModel.RK3288:
            case BuildModel.RK3288_AND71:
                rotateKey = "ro.orientation.einit";
                break;
            case BuildModel.RK3399:
                rotateKey=null;
                break;
            case BuildModel.A33:
                rotateKey=null;
                break;
            case BuildModel.H3:
                rotateKey=null;
                break;
        }
    }

    public String getRotate() {
        return systemBuildProp.getProp(rotateKey);
    }

    /**
     * Performs the write immediately; the listener is called without a null check, so it must be
     * non-null.
     */
    public void setOnRotateChangedListener(OnRotateChangedListener onRotateChangedListener, String value) {
        this.onRotateChangedListener = onRotateChangedListener;
        startChange(value);
    }

    private void startChange(String value) {
        boolean ischanged = systemBuildProp.setProp(rotateKey, value);
        onRotateChangedListener.rotateChanged(ischanged);

    }

}
