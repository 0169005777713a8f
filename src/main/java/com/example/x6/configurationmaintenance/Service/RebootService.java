/*
 * Runs a never-ending once-per-second loop on the IntentService worker thread that reboots the
 * device when a stored reboot time arrives. The time database reports the nearest alarm through a
 * listener, which copies its time, one-shot flag and uuid into fields that the loop reads. At
 * local midnight the loop asks the database for the nearest time again. A one-shot alarm's record
 * is deleted just before the reboot.
 */
package com.example.x6.configurationmaintenance.Service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.example.x6.configurationmaintenance.BoardCaseReceiver.BoardCaseReceiverUtil;
import com.example.x6.configurationmaintenance.DataBase.TimeTick.DatabaseHelper;
import com.example.x6.configurationmaintenance.DataBase.TimeTick.DatabaseManager;
import com.example.x6.configurationmaintenance.DataBase.TimeTick.DatabaseOpration;
import com.example.x6.configurationmaintenance.Interface.OnNearestTimeChangeListener;
import com.example.x6.configurationmaintenance.Utils.PowerKitDaemonUtil;
import com.example.x6.configurationmaintenance.Utils.RebootUtil;

import java.text.SimpleDateFormat;

public class RebootService extends IntentService
{
    private final String TAG = this.getClass().getSimpleName();

    private DatabaseOpration databaseOpration;
    private DatabaseManager databaseManager;
    private PowerKitDaemonUtil powerKitDaemonUtil;

    /**
     * Epoch milliseconds of the next reboot. The initial -2 lies in the past, so nothing fires
     * until the listener supplies a time.
     */
    private long rebootclock = -2;
    private boolean isOneshot = false;
    private String clk_uuid = null;
    /**
     * While this is set, listener updates are ignored, so the time, flag and uuid used for the
     * current reboot stay consistent.
     */
    private boolean rebootLock = false;

    public RebootService()
    {
        super("RebootService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        new BoardCaseReceiverUtil();
        this.powerKitDaemonUtil = new PowerKitDaemonUtil(this);
        this.powerKitDaemonUtil.startDaemon();


        // 初始化数据库
        DatabaseOpration.initializeInstance(this);
        this.databaseOpration = DatabaseOpration.getInstance();
        DatabaseManager.initializeInstance(new DatabaseHelper(this));
        this.databaseManager = DatabaseManager.getInstance();

        this.databaseOpration.setOnNearestTimeChangeListener(new OnNearestTimeChangeListener()
        {
            @Override
            public void onNearestTimeChanged(long clock, boolean isOneshot, String uuid)
            {
                if (!rebootLock)
                {
                    rebootclock = clock;
                    RebootService.this.isOneshot = isOneshot;
                    clk_uuid = uuid;
                }
            }
        });
        while (true)
        {
            mDelay(1000);

            long systemTimeMill = System.currentTimeMillis();

            int HH = Integer.parseInt(new SimpleDateFormat("HH").format(systemTimeMill));
            int mm = Integer.parseInt(new SimpleDateFormat("mm").format(systemTimeMill));
            int ss = Integer.parseInt(new SimpleDateFormat("ss").format(systemTimeMill));

            // 每天零点就去数据库取闹钟
            if (HH == 0 && mm == 0 && (ss == 0 || ss == 1))
            {
                // The test accepts seconds 0 and 1 because each pass sleeps about a second plus
                // its own work time and can skip a second. If both seconds match, the query simply
                // runs twice.
                this.databaseOpration.getNearestTime();
            }

            // Fires when the reboot time is 1 to 1999 ms ahead. For example, rebootclock = now +
            // 1500 gives 1500/1000 = 1 < 2 and a positive gap, while a time that has already
            // passed never fires.
            if (Math.abs(this.rebootclock - systemTimeMill) / 1000 < 2  && this.rebootclock - systemTimeMill > 0)
            {
                this.rebootLock = true;

                if (isOneshot)
                {
                    this.databaseOpration.delete(clk_uuid);
                }

                RebootUtil.reboot(this);
                this.rebootLock = false;
            }
        }
    }

    private void mDelay(long delayTime)
    {
        try
        {
            Thread.sleep(delayTime);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
