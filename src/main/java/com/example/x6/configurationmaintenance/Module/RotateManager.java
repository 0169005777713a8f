/*
 * Reads and writes the display-rotation system property through the shared SystemBuildProp, with
 * the key chosen from Build.MODEL in the constructor. getRotate reads the property. Registering a
 * listener immediately writes the given value and reports success to that listener synchronously.
 */
package com.example.x6.configurationmaintenance.Module;

import android.os.Build;

import com.example.x6.configurationmaintenance.Common.BuildModel;
import com.example.x6.configurationmaintenance.Interface.OnRotateChangedListener;
import com.example.x6.configurationmaintenance.Utils.SystemBuildProp;

public class RotateManager {
    private String rotateKey;
    private OnRotateChangedListener onRotateChangedListener;
    private SystemBuildProp systemBuildProp = SystemBuildProp.getSystemBuildProp();

    public RotateManager() {
        // Models not listed here leave rotateKey null; how getProp and setProp treat a null key
        // depends on SystemBuildProp.
        switch (Build.MODEL) {
            case BuildModel.RK3288:
            case BuildModel.RK3288_AND71:
                rotateKey = "ro.sf.hwrotation";
                break;
            case BuildModel.RK3399:
                rotateKey = "ro.sf.hwrotation";
                break;
            case BuildModel.A33:
                rotateKey = "ro.sf.rotation";
                break;
            case BuildModel.H3:
                rotateKey = "ro.sf.dir";
                break;
            case BuildModel.SC20:
                rotateKey = "persist.panel.orientation";
                break;
        }

    }


    public String getRotate() {
        return systemBuildProp.getProp(rotateKey);
    }

    /**
     * Registering the listener also performs the write, so this is the setter for the rotation;
     * the listener must be non-null because startChange calls it unchecked.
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
