/*
 * Lets the user pick an hour and minute on a TimePicker and toggle a one-shot switch, then reports
 * the choice through OnMDatePickDialogYesClickListener. onCreate inflates R.layout.clock_pick,
 * seeds hour and min from the device clock, and only then wires the listeners, so nothing is
 * reported before the dialog is created. Yes hands over the hour, minute and flag and dismisses;
 * no only dismisses. Seconds are not picked here.
 */
package com.example.x6.configurationmaintenance.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TimePicker;

import com.example.x6.configurationmaintenance.Interface.OnMDatePickDialogYesClickListener;
import com.example.x6.configurationmaintenance.R;

import java.text.SimpleDateFormat;

/**
 * 用于设置设置定时重启的时间的对话框
 */

public class MDatePickDialog extends Dialog{
    private final String TAG = getClass().getSimpleName();

    private Button no;
    private Button yes;
    private TimePicker timePicker;

    //判断是否是单次任务
    private Boolean isOneShot = false;
    //保存选择的时间
    private int hour = 0;
    private int min = 0;
    //单次任务的切换按钮
    private Switch aSwitch;
    /**
     * Must be set before yes is pressed, because the yes handler calls it without a null check.
     */
    private OnMDatePickDialogYesClickListener onMDatePickDialogYesClickListener;

    /**
     * 设置点击确定按钮的回调接口
     * @param onMDatePickDialogYesClickListener 点击确定按钮的回调接口
     */
    public void setOnMDatePickDialogYesClickListener(OnMDatePickDialogYesClickListener onMDatePickDialogYesClickListener) {
        this.onMDatePickDialogYesClickListener = onMDatePickDialogYesClickListener;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public MDatePickDialog(@NonNull Context context) {
        super(context);
    }

    @SuppressLint("WrongViewCast")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_pick);

        // These field types must match the view types in R.layout.clock_pick.
        timePicker = findViewById(R.id.time_pick);
        aSwitch = findViewById(R.id.aSwitch);
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);

        //初始化时将当前的时间设置为默认的时间
        SimpleDateFormat simpleDateFormatHour = new SimpleDateFormat("HH");
        // Defaults are in 24-hour form: at 21:07, hour becomes 21 and min becomes 7. These values
        // stand until the picker reports a change, so pressing yes without touching the picker
        // reports the time at which the dialog was created.
        String currentHour = simpleDateFormatHour.format(System.currentTimeMillis());
        hour = Integer.parseInt(currentHour);

        SimpleDateFormat simpleDateFormatMin = new SimpleDateFormat("mm");
        String currentMin = simpleDateFormatMin.format(System.currentTimeMillis());
        min = Integer.parseInt(currentMin);

        initEvent();
    }
    /**
     * 初始化事件以及某些监听函数
    */
    private void initEvent(){

        //设置 timePicker 的 OnTimeChangedListener
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // hourOfDay runs from 0 to 23, the same range as the HH default.
                hour = hourOfDay;
                min = minute;
            }
        });

        //设置点击 yes 按钮的回调
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the latest hour, minute and flag, then closes the dialog.
                onMDatePickDialogYesClickListener.YesClicked(hour,min,isOneShot);
                dismiss();
            }
        });

        //设置计时模式（单次或循环）
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the switch into isOneShot, which starts false, so a task counts as
                // repeating unless the switch reports checked; the log line records each change.
                if(isChecked){
                    isOneShot = true;
                }
                else {
                    isOneShot = false;
                }
                Log.w(TAG,String.valueOf(isOneShot));
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener, so nothing is reported.
                dismiss();
            }
        });
    }
}
