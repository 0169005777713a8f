/*
 * Downloads an APK from a URL passed in the start intent, checks it against an MD5 from the same
 * intent, and opens the system installer for it. The work runs on the IntentService worker thread,
 * while every notification and toast is posted through a Handler to the main thread. The
 * notification always uses id 100, so show, progress and cancel all refer to the same one. A
 * static flag reports whether a download is in progress and is cleared on every exit path of
 * onHandleIntent. If a file with the expected MD5 is already stored, the download is skipped.
 */
package com.example.x6.configurationmaintenance.Service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.example.x6.configurationmaintenance.Notification.NotificationUtil;
import com.example.x6.configurationmaintenance.R;
import com.example.x6.configurationmaintenance.Utils.MD5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * APP更新下载器
 */
public class DownloadService extends IntentService
{
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Android constructs the service object on the main thread, so this Handler binds there and
     * posted runnables run on the main thread rather than the worker thread.
     */
    private Handler handler = new Handler();
    /**
     * The APK always goes to the same path, so each download overwrites the previous file.
     */
    private String fileName = "configurationMaintenance.apk";
    private String filePath = "/sdcard/ConfigurationMaintenance";
    private NotificationUtil notificationUtil;

    /**
     * 是否有APK正在下载
     */
    public synchronized static boolean isDownload()
    {
        return isDownload;
    }

    private synchronized static void setIsDownload(boolean isDownload)
    {
        DownloadService.isDownload = isDownload;
    }

    /**
     * Shared by all instances and read and written only through the synchronized accessors, so
     * other components can poll it from any thread while the worker sets it.
     */
    private static boolean isDownload = false;

    /**
     * Keys for the intent extras a caller must set: the download URL and the expected MD5 hex
     * string. A missing or empty value for either ends the job with a failure toast.
     */
    public static final String fileurlKey = "fileurlKey";
    public static final String md5Key = "md5Key";


    public DownloadService()
    {
        super("DownloadService");
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        setIsDownload(true);

        /**
         * 显示进度通知
         */
        notificationUtil = new NotificationUtil(this);
        // The notification is posted before the extras are checked, so every early return below
        // must cancel it too.
        showNotificationUtil();

        String fileurl = intent.getStringExtra(fileurlKey);
        if (fileurl == null || fileurl.isEmpty())
        {
            Log.e(TAG, "获取下载链接失败");
            showResultToast(false);
            dismissNotificationUtil();
            setIsDownload(false);
            return;
        }

        String md5 = intent.getStringExtra(md5Key);
        if (md5 == null || md5.isEmpty())
        {
            Log.e(TAG, "获取MD5失败");
            showResultToast(false);
            dismissNotificationUtil();
            setIsDownload(false);
            return;
        }

        // 判断是否已经有这个文件
        if (isNewApkExisted(filePath + "/" + fileName, md5))
        {
            dismissNotificationUtil();
            installApk(filePath + "/" + fileName, md5);
            setIsDownload(false);
            return;
        }

        toast(getResources().getString(R.string.downloading));
        try
        {
            URL url = new URL(fileurl);
            URLConnection conn = url.openConnection();
            conn.connect();
            int lenghtOfFile = conn.getContentLength();
            InputStream is = conn.getInputStream();
            InputStream input = new BufferedInputStream(is);

            File file = new File(filePath);
            if (!file.exists())
            {
                // mkdirs also creates missing parent folders. Its result is not checked, so a
                // failure shows up as an IOException from the FileOutputStream below and is
                // handled as a failed download.
                file.mkdirs();
            }

            OutputStream output = new FileOutputStream(filePath + "/" + fileName);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            int lastProgress = 0;
            int thisProgress = 0;

            while ((count = input.read(data)) != -1)
            {
                total += count;
                lastProgress = thisProgress;
                // A server that sends no length (-1) leaves the progress at 0.
                thisProgress = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;
                // Notifies only when the whole percentage changes. For a 2,000,000-byte file, the
                // first 4096-byte read gives 4096*100/2,000,000 = 0, so there is no update; the
                // step to 1 happens once total reaches 20,000 bytes. The notification is therefore
                // redrawn at most about 100 times.
                if (lastProgress != thisProgress)
                {
                    setProgress(thisProgress);
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            showResultToast(true);
            dismissNotificationUtil();
            setIsDownload(false);
            // installApk recomputes the MD5, so a finished download whose hash differs from md5
            // gets the invalid-file toast instead of the installer, after the success toast above.
            installApk(filePath + "/" + fileName, md5);


        } catch (MalformedURLException e)
        {
            e.printStackTrace();
            showResultToast(false);
            dismissNotificationUtil();
            setIsDownload(false);
        } catch (IOException e)
        {
            e.printStackTrace();
            showResultToast(false);
            dismissNotificationUtil();
            setIsDownload(false);
        }
    }

    /**
     * 判断APK文件是否存在
     */
    private boolean isNewApkExisted(String path, String md5)
    {
        File file = new File(path);

        if (!file.exists()) {
            return false;
        }

        // Hashes the whole file and compares the hex strings ignoring case, so an uppercase md5
        // extra still matches.
        String md5String = new MD5().getFileMD5(path);
        if (!md5String.equalsIgnoreCase(md5)) {
            return false;
        }

        return true;
    }

    private boolean installApk(String path, String md5)
    {

        if (!isNewApkExisted(path, md5))
        {
            toast(getResources().getString(R.string.file_not_existed_or_invalid));
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {//判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else
        {
            // NEW_TASK is needed because the activity is started from a service context, not from
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        startActivity(intent);

        return true;
    }

    private void setProgress(final int progress)
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Must use the same id 100 as showNotificationUtil; otherwise NotificationUtil
                // finds no entry and ignores the update.
                notificationUtil.updateProgress(100, progress);
            }
        });
    }

    private void showNotificationUtil()
    {
        this.handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                notificationUtil.showNotification(100, null);
            }
        });
    }

    private void dismissNotificationUtil()
    {
        this.handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                // The Handler runs posts in order, so this cancel always runs after the earlier
                // show and also clears the id from NotificationUtil's map.
                notificationUtil.cancel(100);
            }
        });
    }

    private void showResultToast(boolean isSucessufl)
    {
        String string;
        if (isSucessufl)
        {
            string = getResources().getString(R.string.download_success);
        } else
        {
            string = getResources().getString(R.string.download_failed);
        }
        final String toastString = string;

        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(DownloadService.this, toastString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 提示信息
     *
     * @param string
     */
    private void toast(final String string)
    {
        // A null message is dropped without posting anything.
        if (string == null)
        {
            return;
        }
        this.handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                Toast.makeText(DownloadService.this, string, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
