/*
 * Builds, at construction, a yes/no prompt that asks whether to restart now and takes its title
 * and message from string resources; showDialog only displays it. A yes answer calls
 * RebootUtil.reboot with the context given to the constructor.
 */
package com.example.x6.configurationmaintenance.Dialog;

import android.content.Context;

import com.example.x6.configurationmaintenance.Interface.OnYesOrNoClick;
import com.example.x6.configurationmaintenance.R;
import com.example.x6.configurationmaintenance.Utils.RebootUtil;

/**
 * 设置重启后生效，询问是否立即重启的对话框
 */
public class PowerOffDialog {
    private final String TAG = getClass().getSimpleName();
    private YesOrNoDialog yesOrNoDialog;

    public PowerOffDialog(final Context context){
        yesOrNoDialog = new YesOrNoDialog(context);
        yesOrNoDialog.setTitle(context.getResources().getString(R.string.tips));
        yesOrNoDialog.setMessage(context.getResources().getString(R.string.reboot_now));
        // Yes passes the context captured by the constructor to RebootUtil.reboot, and No adds no
        // action of its own.
        yesOrNoDialog.setOnYesOrNoClick(new OnYesOrNoClick() {
            @Override
            public void onYesPressed() {
                RebootUtil.reboot(context);
            }

            @Override
            public void onNoPressed() {
            }
        });
    }

    /**
     * 显示对话框
     */
    public void showDialog(){
        yesOrNoDialog.showDialog();
    }
}
