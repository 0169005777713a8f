/*
 * Sends the broadcasts that BoardCaseReceiverUtil handles through the application, and idles the
 * main looper so the receiver runs before the assertions. powerKit and daemon build intents with
 * the extras the receiver reads. Results are checked through PowerManager's reboot count, rows in
 * the clock_reboot and serviceDaemon tables read through new helpers, started services, and
 * toasts. setUp clears the database and log singletons, so each test builds its own.
 */
package com.example.x6.configurationmaintenance.BoardCaseReceiver;

import static com.example.x6.configurationmaintenance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.PowerManager;

import com.example.x6.configurationmaintenance.DataBase.ServiceDaemon.ServiceDaemonDatabaseHelper;
import com.example.x6.configurationmaintenance.DataBase.TimeTick.DatabaseHelper;
import com.example.x6.configurationmaintenance.Module.LogOperationManager;
import com.example.x6.configurationmaintenance.Service.RebootService;
import com.example.x6.configurationmaintenance.TestSupport;
import com.example.x6.configurationmaintenance.Utils.LogOperationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J12: the broadcasts that the manifest hands to BoardCaseReceiverUtil. */
@RunWith(RobolectricTestRunner.class)
public class BoardCaseReceiverUtilTest {
    private static final String GUARDED = "com.example.guarded/com.example.guarded.GuardedService";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs onReceive before send
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As the tests use them, power_type 1 reboots at once and 4 adds or removes a timed reboot.
     * effective chooses between adding and removing, and shut_time is given as H:M:S.
     */
    private Intent powerKit(int type, boolean effective, String time) {
        return new Intent("android.intent.action.MC_POWER_KIT").putExtra("power_type", type)
                .putExtra("effective", effective).putExtra("shut_time", time);
    }

    /**
     * As the tests use them, serviceDaemonEffectiveKey 0 adds the flattened service name, 1
     * removes it, and -1 is refused.
     */
    private Intent daemon(int effective, String service) {
        return new Intent("android.intent.action.MC_SERVICE_DAEMON")
                .putExtra("serviceDaemonEffectiveKey", effective).putExtra("serviceDaemonKey", service);
    }

    private int count(SQLiteOpenHelper helper, String table) {
        // Counts rows by walking a full select; the table name is spliced into the SQL, so it must
        // be one of the app's tables.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("select * from " + table, null)) {
            return cursor.getCount();
        }
    }

    /** Sends the broadcast and waits for the toast that answers it. */
    private void expectToast(Intent intent, String toast) throws InterruptedException {
        // Counting toasts before sending lets the wait see a new toast even when its text matches
        // an earlier one, as with the two success toasts in a row.
        int shown = ShadowToast.shownToastCount();
        send(intent);
        await(() -> ShadowToast.shownToastCount() > shown, 5);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rebootBroadcastAndPowerTypeOneRestartNow() {
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        send(new Intent("android.intent.action.MCREBOOT"));
        send(powerKit(1, true, null));
        // One reboot from MCREBOOT and one from power type 1 with effective true, so the counter
        // reads 2.
        assertEquals(2, shadowOf(powerManager).getTimesRebooted());
    }

    @Test
    public void powerTypeFourAddsAndRemovesATimedTask() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Collects exceptions thrown on the app's background threads, so a crash there can be
        // checked at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        DatabaseHelper helper = new DatabaseHelper(app);
        send(powerKit(4, true, "12:20:30"));
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("select clock_hour, clock_min, clock_second from clock_reboot", null)) {
            assertTrue(cursor.moveToFirst());
            // The hour, minute and second are stored as separate integers, e.g. 12:20:30 comes
            // back as 12, 20 and 30; a leading zero such as 08 would come back as 8.
            assertEquals("12:20:30", cursor.getInt(0) + ":" + cursor.getInt(1) + ":" + cursor.getInt(2));
        }
        send(powerKit(4, false, "12:20:30"));
        assertEquals(0, count(helper, "clock_reboot"));
        // Each write starts a nearest-time look-up on its own thread, here with RebootService not running.
        Thread.sleep(1000);
        // Comparing with an empty list makes a failure print the collected exceptions.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void badShutTimeIsRefusedWithToast() {
        // Three refusals: no time, four fields, and a letter in the minutes. showedToast passes if
        // any of them showed the toast, and the empty table shows that none was stored.
        send(powerKit(4, true, null));
        send(powerKit(4, true, "08:15:30:99"));
        send(powerKit(4, true, "12:2o:30"));
        assertTrue(ShadowToast.showedToast("传入时间格式错误"));
        assertEquals(0, count(new DatabaseHelper(app), "clock_reboot"));
    }

    @Test
    public void bootCompletedStartsRebootServiceAndResumesContinualLogging() throws Exception {
        // commit writes synchronously, so the boot receiver already sees continual logging
        // switched on.
        app.getSharedPreferences("logPidFile", Context.MODE_PRIVATE).edit().putBoolean("isLogAlwaysKey", true).commit();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(RebootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        LogOperationUtil board = new LogOperationUtil();
        // Two pids appear once background logging resumes; after the stop, getpids must return
        // null, not an empty list.
        await(() -> board.getpids() != null && board.getpids().size() == 2, 10);
        LogOperationManager.getInstance().stopBackgroundLogProcess();
        await(() -> board.getpids() == null, 10);
    }

    @Test
    public void serviceDaemonBroadcastAddsAndRemovesAGuardedService() throws Exception {
        ServiceDaemonDatabaseHelper helper = new ServiceDaemonDatabaseHelper(app);
        // Effective 0 inserts the row and 1 deletes it; each step is confirmed first by its toast
        // and then by the table count.
        expectToast(daemon(0, GUARDED), "操作成功");
        assertEquals(1, count(helper, "serviceDaemon"));
        expectToast(daemon(1, GUARDED), "操作成功");
        assertEquals(0, count(helper, "serviceDaemon"));
    }

    @Test
    public void serviceDaemonBroadcastRefusalsEachHaveTheirToast() throws Exception {
        // The refusals run in order: an unknown effective value, a name that fails the service
        // check, removing a row that does not exist, then adding the same service twice.
        expectToast(daemon(-1, GUARDED), "操作无效");
        expectToast(daemon(0, "nosuchservice"), "系统中没有此服务");
        expectToast(daemon(1, GUARDED), "删除失败，没有找到此服务");
        expectToast(daemon(0, GUARDED), "操作成功");
        expectToast(daemon(0, GUARDED), "服务已存在");
        // With the earlier insert this makes 18 rows, GUARDED plus GUARDED1 to GUARDED17. The next
        // add, GUARDED18, gets the limit toast, and the count stays at 18.
        for (int i = 1; i < 18; i++) {
            expectToast(daemon(0, GUARDED + i), "操作成功");
        }
        expectToast(daemon(0, GUARDED + 18), "已到达守护服务最大数目，请先到关闭部分守护服务 \"配置维护->服务守护\"");
        assertEquals(18, count(new ServiceDaemonDatabaseHelper(app), "serviceDaemon"));
    }
}
