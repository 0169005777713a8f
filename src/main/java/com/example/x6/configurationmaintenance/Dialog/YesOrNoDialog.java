/*
 * Asks a yes-or-no question with an AlertDialog.Builder and forwards the button pressed to an
 * OnYesOrNoClick listener. setTitle and setMessage store non-null text and push it into the
 * builder; showDialog applies the stored text again, adds both buttons and shows a new dialog. Set
 * the listener before showing, since both handlers call it without a null check.
 */
package com.example.x6.configurationmaintenance.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.x6.configurationmaintenance.Interface.OnYesOrNoClick;
import com.example.x6.configurationmaintenance.R;

/**
 * 用于提示的对话框
 */
public class YesOrNoDialog {
    public void setOnYesOrNoClick(OnYesOrNoClick onYesOrNoClick) {
        this.onYesOrNoClick = onYesOrNoClick;
    }
    private final String TAG = getClass().getSimpleName();
    private Context context;
    AlertDialog.Builder builder; //定义一个对话框实例
    private OnYesOrNoClick onYesOrNoClick;
    private String title = "";
    private String message = "";
    public YesOrNoDialog(Context context){
        this.context = context;
        builder = new AlertDialog.Builder(this.context);

    }

    /**
     * 显示对话框
     */
    public void showDialog(){

        // Both fields start empty and hold the last non-null text given.
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onYesOrNoClick.onYesPressed();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onYesOrNoClick.onNoPressed();
            }
        });
        builder.show();
    }
    public void setTitle(String string){
        // A null title is ignored and the previous one is kept; setMessage follows the same rule.
        if(string != null){
            this.title = string;
        }
        else{
            return;
        }
        this.builder.setTitle(this.title);
    }
    public void setMessage(String string){
        if(string != null){
            this.message = string;
        }
        else{
            return;
        }
        this.builder.setMessage(this.message);
    }

}
