/*
 * Exercises the progress notification. onCreate inflates a log screen and shows notification 100,
 * then starts a worker thread that walks a value from 0 to 100 and hands each value to the UI
 * thread to update that notification. The message helpers route text changes to the UI thread the
 * same way. The download helper queues a file fetch with the system download manager.
 */
package com.example.x6.configurationmaintenance;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.x6.configurationmaintenance.Module.LogUtil;
import com.example.x6.configurationmaintenance.Notification.NotificationUtil;
import com.example.x6.configurationmaintenance.Utils.SuCommand;

public class TestActivity extends Activity{
    private final String TAG = this.getClass().getSimpleName();

    private LogUtil logUtil;
    private TextView message;
    private ScrollView scrollView;
    private NotificationUtil notificationUtil;
    private SeekBar seekBar;
    private SuCommand suCommand;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_demsg);
        logUtil = new LogUtil(this);
        message = findViewById(R.id.logcat);
        scrollView = findViewById(R.id.scrollView);
        notificationUtil = new NotificationUtil(this);
        notificationUtil.showNotification(100, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The inclusive bound gives 101 steps, 0 through 100, so at 50 ms per step the bar
                // fills in about 5 seconds.
                for (int i = 0; i <= 100 ; i++) {
                    setProgres(i);
                    try {
                        // An interrupt is only printed and the loop moves on to the next value.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    int progress = 0;
    /**
     * i is final so that each posted Runnable captures its own value, and runOnUiThread queues
     * them in call order.
     */
    private void setProgres(final int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notificationUtil.updateProgress(100, i);
            }
        });
    }

    /**
     * 下载更新包示例
     */
    private void downLoadApk( Context context, String updateUrl) {
        Uri downLoadUrl = Uri.parse(updateUrl);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request requestApk = new DownloadManager.Request(downLoadUrl);
        // The first argument is a directory under the external storage root, so the file goes to
        // <root>/<package name>/myDownLoad/ConfigurationMaintenance.apk.
        requestApk.setDestinationInExternalPublicDir(context.getPackageName() + "/myDownLoad", "ConfigurationMaintenance.apk");
        requestApk.setVisibleInDownloadsUi(true);
        requestApk.allowScanningByMediaScanner();
        requestApk.setTitle("xxx更新下载");
        requestApk.setDescription("xxx更新下载");
        // enqueue hands the request to the system service, which downloads outside this activity.
        downloadManager.enqueue(requestApk);
    }

    /**
     * Can be called from a worker thread: both the append and the scroll are posted to the UI
     * thread.
     */
    private void addMessage(final String string){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.append(string + "\n");
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Posted like addMessage, so a clear queued after earlier appends runs after them.
     */
    private void clearMessage(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.setText("");
            }
        });
    }
}
