package com.example.x6.configurationmaintenance.Module;

import android.os.Build;

import com.example.x6.configurationmaintenance.Interface.OnRotateChangedListener;
import com.example.x6.configurationmaintenance.Utils.SystemBuildProp;

public class SecondRotateManager {

    private SystemBuildProp systemBuildProp = SystemBuildProp.getSystemBuildProp();
    private OnRotateChangedListener onRotateChangedListener;
    private String rotateKey;

    public SecondRotateManager() {
        switch (Build.MODEL) {
            case "MC-Android":
            case "rk3288":
                rotateKey = null;
                rotateKey = "ro.orientation.einit";
                break;
            case "rk3399-all":
                rotateKey=null;
                break;
            case "QUAD-CORE A33 y3":
                rotateKey=null;
                break;
            case "dolphin":
                rotateKey=null;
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
