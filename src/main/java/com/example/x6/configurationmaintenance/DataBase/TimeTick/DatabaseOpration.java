/*
 * Stores timed tasks in the clock_reboot table and finds the earliest one still ahead today. The
 * single instance sets up DatabaseManager and registers a change listener, so every write that
 * releases its hold starts getNearestTime again. getNearestTime and startErgodic query on new
 * threads and call their listeners there, while insert and both deletes are synchronized and run
 * on the caller's thread. Each operation takes one hold from DatabaseManager and releases it with
 * closeDatabase.
 */
package com.example.x6.configurationmaintenance.DataBase.TimeTick;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.example.x6.configurationmaintenance.Interface.OnNearestTimeChangeListener;
import com.example.x6.configurationmaintenance.Interface.TimeTickDatabase.OnDataBaseChangeListener;
import com.example.x6.configurationmaintenance.Interface.TimeTickDatabase.OnDatabaseErgodicListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于对于数据库操作的类
 */
public class DatabaseOpration {

    private final String TAG = getClass().getSimpleName();

    /**
     * 初始化这个 DatabaseOpration 实例
     * @param context 上下文 Object
     */
    public static synchronized void initializeInstance(Context context){
        // Only the first call builds the instance; the context passed to later calls is ignored.
        if (databaseOpration == null) {
            databaseOpration = new DatabaseOpration(context);
        }
    }

    public static synchronized DatabaseOpration getInstance(){
        if(databaseOpration == null){
            throw new IllegalStateException("DatabaseOperation is not initalized ," +
                                            "call initializeInstance(Context context) first");
        }
        return databaseOpration;
    }

    private final String pattern = "yyyy-MM-dd HH:mm:ss";
    private static DatabaseOpration databaseOpration;

    private OnNearestTimeChangeListener onNearestTimeChangeListener;

    private DatabaseManager databaseManager;
    private Context context;

    /**
     * 设置最接近时间改变的回调接口
     * @param onNearestTimeChangeListener 最接近时间发生改变的回调接口
     */
    public void setOnNearestTimeChangeListener(OnNearestTimeChangeListener onNearestTimeChangeListener) {
        this.onNearestTimeChangeListener = onNearestTimeChangeListener;
        // Setting the listener also starts a lookup at once, so it gets a first result without
        // waiting for a write.
        getNearestTime();
    }

    private DatabaseOpration(Context context) {
        this.context = context;
        //初始化 DatabaseManager
        DatabaseManager.initializeInstance(new DatabaseHelper(this.context));
        //获取实例
        databaseManager = DatabaseManager.getInstance();
        //设置回调，在写操作后关闭数据库时，触发以更新最接近的时间
        databaseManager.setOnDataBaseChangeListener(new OnDataBaseChangeListener() {
            @Override
            public void OnDataBaseChange() {
                // Each notification starts its own lookup thread, so writes in quick succession
                // can start several lookups whose results arrive in no fixed order.
                getNearestTime();
            }
        });
    }

    /**
     * 将字符串转换为时间毫秒值
     * @param stringTime 字符串表示的时间
     * @return -1 代表失败，否则返回毫秒值
     */
    private final long stringToLong(String stringTime){
        // SimpleDateFormat is not thread-safe, and this method runs on lookup threads that may
        // overlap, so each call builds its own.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = format.parse(stringTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(date == null){
            return -1;
        }
        return date.getTime();
    }

    /**
     * 在子线程中获取最接近时间（从当前时间开始），通过 onNearestTimeChangeListener 回调结果，
     * -2 代表没有查询到最接近的时间
     */
    public void getNearestTime(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                // -2 means no task is left today. Rows whose time failed to parse hold -1, and they
                // never pass the check against currentTime, which is always positive.
                long nearestTime = -2; //保存最接近的时间
                long TempTime; //保存一行中时间的毫秒值
                long currentTime; //当前时间的毫秒值
                boolean nearestIsOneShot = false; //最接近时间是否为单次任务
                String nearestUuid = null; //最接近时间任务的uuid
                String nearestHour; //更新最接近时间任务的小时
                String nearestMin; //更新最接近时间任务的分钟
                String nearestSec; //更新最接近时间任务的秒数
                String currentYear; //当前年份
                String currentMonth; //当前月份
                String currentDay; //当前天
                String stringTime; //时间的字符串
                Cursor cursor;
                String[] selectionArgs = new String[0];
                // Takes a read hold, which the closeDatabase at the end of run releases after the
                // cursor is closed.
                cursor = databaseManager.getReadableDatabase().rawQuery("select * from "+ DatabaseHelper.databaseName,selectionArgs);
                currentTime = System.currentTimeMillis();

                SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
                // Today's year, month and day in the default time zone. Each row's hour, minute
                // and second are set on this date only, so a task whose time has already passed
                // today is skipped rather than moved to tomorrow.
                currentYear = simpleDateFormatYear.format(currentTime);
                SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MM");
                currentMonth = simpleDateFormatMonth.format(currentTime);
                SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd");
                currentDay = simpleDateFormatDay.format(currentTime);

                // Example: at 06:00 with rows at 07:05, 06:30 and 05:00, the first row sets
                // nearestTime, 06:30 replaces it, and 05:00 fails the check against currentTime,
                // leaving 06:30. With only the 05:00 row the result stays -2. Of two rows at the
                // same time, the first one read is kept because the comparison is strict.
                while (cursor.moveToNext()){
                    nearestHour = String.valueOf(cursor.getInt(cursor.getColumnIndex("clock_hour")));
                    nearestMin = String.valueOf(cursor.getInt(cursor.getColumnIndex("clock_min")));
                    nearestSec = String.valueOf(cursor.getInt(cursor.getColumnIndex("clock_second")));

                    // Fields are not zero-padded: hour 7, minute 5 and second 0 give today's date
                    // followed by 7:5:0, which the parser reads as 07:05:00 because it accepts
                    // fewer digits than the pattern letters.
                    stringTime = currentYear + "-" + currentMonth + "-" + currentDay + " " + nearestHour + ":" + nearestMin + ":" + nearestSec;
                    TempTime = stringToLong(stringTime);

                    // The earliest row not earlier than now gives the time, the uuid and the
                    // one-shot flag together, so they always describe the same task.
                    if(TempTime>=currentTime && (nearestTime == -2 || TempTime < nearestTime)) {
                        nearestTime = TempTime;
                        nearestUuid = cursor.getString(cursor.getColumnIndex("uuid"));
                        if(cursor.getInt(cursor.getColumnIndex("is_one_shot"))==1){
                            nearestIsOneShot = true;
                        }
                        else {
                            nearestIsOneShot = false;
                        }
                    }
                }
                // The cursor is closed before the callback, but the read hold is kept until the
                // listener has returned, so the database stays open while it runs.
                cursor.close();
                    // This callback runs on the worker thread, not on the main thread. Until
                    // RebootService sets the listener, a write only releases its hold below.
                    if(onNearestTimeChangeListener != null)
                    onNearestTimeChangeListener.onNearestTimeChanged(nearestTime, nearestIsOneShot, nearestUuid);

                databaseManager.closeDatabase();
            }
        }).start();
    }

    private boolean isHourValid(int hour){
        if(hour < 0 || hour > 24){
            return false;
        }
        return true;
    }
    private boolean isMinOrSecValid(int minOrSec){
        if(minOrSec<0||minOrSec>60){
            return false;
        }
        return true;
    }

    /**
     * Turns the flag into the text stored in is_one_shot; getNearestTime and startErgodic treat a
     * stored 1 as one-shot and anything else as repeating.
     */
    private String getisOneShort(boolean isOneshort){
        return isOneshort?"1":"0";
    }

    /**
     * 插入数据到表中
     * @param hour 插入任务时间的小时数
     * @param min 插入任务时间的分钟数
     * @param sec 插入任务时间的秒数
     * @param isOneshort 插入任务的类型
     * @param uuid 插入任务的uuid
     * @return 是否执行成功
     */
    public synchronized boolean insert(int hour, int min, int sec, boolean isOneshort, String uuid){
        // A rejected time or uuid returns false before any hold is taken, so nothing is written
        // and no lookup starts.
        if(!(isHourValid(hour)&&isMinOrSecValid(min)&&isMinOrSecValid(sec))){
            return false;
        }

        if(uuid == null || uuid.isEmpty()){
            return false;
        }

        // Duplicates are judged by time alone: a task at an hour, minute and second already in the
        // table is refused, whatever its uuid or flag. Because the method is synchronized, two
        // inserts cannot both pass this check for the same time.
        String execCmd = "select * from " + DatabaseHelper.databaseName + " WHERE clock_hour='"+String.valueOf(hour)+"'"
                         + " AND clock_min='"+String.valueOf(min)+"'"
                         + " AND clock_second='"+String.valueOf(sec)+"'";
        String[] selectionArgs = new String[0];
        Cursor cursor;
        cursor = databaseManager.getReadableDatabase().rawQuery(execCmd,selectionArgs);

        int count = cursor.getCount();
        cursor.close();
        if( count > 0 ){
            // The refusal path still releases its read hold, keeping the count balanced.
            databaseManager.closeDatabase();
            return false;
        }
        // The read hold is released before the write hold is taken.
        databaseManager.closeDatabase();

        // The uuid is bound through the single ? placeholder; the time fields are ints rendered as
        // text, and the flag comes from getisOneShort.
        execCmd = "insert into "+ DatabaseHelper.databaseName + " (uuid,clock_hour,clock_min,clock_second,is_one_shot) values(?,'"
                  + String.valueOf(hour) + "','"
                  + String.valueOf(min) + "','"
                  + String.valueOf(sec) + "','"
                  + getisOneShort(isOneshort) + "')";
        // A write hold: the closeDatabase on the next line notifies the change listener, which
        // starts a new lookup.
        databaseManager.getWritableDatabase().execSQL(execCmd, new Object[]{uuid});
        databaseManager.closeDatabase();
        return true;
    }

    /**
     * 根据 uuid 删除表中的数据
     * @param uuid uuid 任务
     * @return 是否执行成功
     */
    public synchronized boolean delete(String uuid){
        Log.w(TAG,"remove "+uuid);
        if(uuid == null || uuid.isEmpty()){
            return false;
        }
        String execCmd = "delete from "+ DatabaseHelper.databaseName +" WHERE uuid=?";
        databaseManager.getWritableDatabase().execSQL(execCmd, new Object[]{uuid});
        databaseManager.closeDatabase();
        // Returns true even when no row had this uuid; the write hold still triggers a lookup.
        return true;
    }

    /**
     * 根据传进的时间删除表中的数据
     * @param hour 任务的小时数
     * @param min 任务的分钟数
     * @param sec 任务的秒数
     * @return 是否执行成功
     */
    public synchronized boolean delete(int hour,int min,int sec){
        // No range or count check: every row at that exact time is removed, and true is returned
        // even when none matched.
        String execCmd = "delete from "+DatabaseHelper.databaseName+" WHERE clock_hour='"+String.valueOf(hour)+"' AND clock_min='"+String.valueOf(min)+"'" + " AND clock_second='"+String.valueOf(sec)+"'";
        databaseManager.getWritableDatabase().execSQL(execCmd);
        databaseManager.closeDatabase();
        return true;
    }

    private OnDatabaseErgodicListener onDatabaseErgodicListener;

    /**
     * 设置遍历数据库的监听器，主动调用此函数便开始遍历数据库
     * @param onDatabaseErgodicListener 遍历数据库的监听器
     */
    public void setOnDatabaseErgodicListener(OnDatabaseErgodicListener onDatabaseErgodicListener) {
        this.onDatabaseErgodicListener = onDatabaseErgodicListener;
        startErgodic();
    }

    /**
     * 遍历数据库,在子线程中工作，主动调用此函数便开始遍历数据库，不会触发 onNearestTimeChangeListener
     */
    private void startErgodic(){

        new Thread(new Runnable() {
            int hour;
            int min;
            int sec;
            boolean isOneshot;
            // Stays true only if the cursor yields no row, and is passed to
            // databaseErgodicFinished.
            boolean empty = true;
            String uuid;
            @Override
            public void run() {
                String[] selectionArgs = new String[0];
                String sqlStatement = "select * from "+DatabaseHelper.databaseName;
                Cursor cursor = databaseManager.getReadableDatabase().rawQuery(sqlStatement,selectionArgs);
                while (cursor.moveToNext()){
                    empty = false;
                    uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    hour = cursor.getInt(cursor.getColumnIndex("clock_hour"));
                    min = cursor.getInt(cursor.getColumnIndex("clock_min"));
                    sec= cursor.getInt(cursor.getColumnIndex("clock_second"));
                    if(cursor.getInt(cursor.getColumnIndex("is_one_shot")) == 1){
                        isOneshot = true;
                    }
                    else{
                        isOneshot = false;
                    }
                    // Called once per row on the scan thread while the read hold is held.
                    onDatabaseErgodicListener.databaseErgodic(uuid,hour,min,sec, isOneshot);
                }
                cursor.close();

                // The hold is released before the finish callback, so databaseErgodicFinished runs
                // after the database has been given back.
                databaseManager.closeDatabase();
                onDatabaseErgodicListener.databaseErgodicFinished(empty);
            }
        }).start();
    }
}
