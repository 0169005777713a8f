package com.example.x6.configurationmaintenance.Module;

import android.os.Build;

import com.example.x6.configurationmaintenance.Interface.OnRotateChangedListener;
import com.example.x6.configurationmaintenance.Utils.SystemBuildProp;

public class RotateManager {
    private String rotateKey;
    private OnRotateChangedListener onRotateChangedListener;
    private SystemBuildProp systemBuildProp = SystemBuildProp.getSystemBuildProp();

    public RotateManager() {
        switch (Build.MODEL) {
            case "MC-Android":
            case "rk3288":
                rotateKey = "ro.sf.hwrotation";
                break;
            case "rk3399-all":
                rotateKey = "ro.sf.hwrotation";
                break;
            case "QUAD-CORE A33 y3":
                rotateKey = "ro.sf.rotation";
                break;
            case "dolphin":
                rotateKey = "ro.sf.dir";
                break;
            case "msm8909":
                rotateKey = "persist.panel.orientation";
                break;
        }

    }


    public String getRotate() {
        return systemBuildProp.getProp(rotateKey);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener onRotateChangedListener, String value) {
        this.onRotateChangedListener = onRotateChangedListener;
        startChange(value);
    }

    private void startChange(String value) {
        boolean ischanged = systemBuildProp.setProp(rotateKey, value);
        onRotateChangedListener.rotateChanged(ischanged);

    }
}
