/*
 * Shows a text message under the R.string.tips title with one confirm button, built from a single
 * AlertDialog.Builder. Set the text with setMessage, then call showDialog; each call shows a new
 * dialog.
 */
package com.example.x6.configurationmaintenance.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.x6.configurationmaintenance.R;

/**
 * 输出信息的对话框
 */
public class MessageDialog {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private AlertDialog.Builder builder; //定义一个对话框实例
    private String message = ""; //对话框显示的信息

    public MessageDialog(Context context){
        this.context = context;
        builder = new AlertDialog.Builder(this.context);

        builder.setTitle(context.getResources().getString(R.string.tips));
    }
    public void setMessage(String string){
        builder.setMessage(string);
        this.message = string;
    }

    /**
     * 显示对话框
     */
    public void showDialog(){
        // Re-applies the stored text, so the latest setMessage is the one shown.
        builder.setMessage(message);
        // The confirm button's handler is empty; pressing it only closes the dialog.
        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }


}
