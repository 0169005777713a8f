/*
 * Shares one SQLiteDatabase among threads by counting holds: each getWritableDatabase or
 * getReadableDatabase call takes one hold and must be matched by exactly one closeDatabase. The
 * call that raises the count from 0 to 1 opens the database through the stored helper, and the
 * close that brings it back to 0 closes it. A write hold raises a flag that makes the next
 * closeDatabase call the change listener once and then clear the flag.
 */
package com.example.x6.configurationmaintenance.DataBase.TimeTick;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract;

import com.example.x6.configurationmaintenance.Interface.TimeTickDatabase.OnDataBaseChangeListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于多个或一个线程对数据库进行操作
 * 通过封装 getReadableDatabase 和 getWritableDatabase，并用标志位 isWriteOped 记录是否进行了写操作，
 * 将可写数据库和可读数据库的概念统一
 * 经过对 closeDatabase 函数调用即可控制是否更改了数据库
 */
public class DatabaseManager {

    private AtomicInteger atomicInteger = new AtomicInteger();
    private static DatabaseManager instance;
    /**
     * Static and set only by the first initializeInstance; a helper passed to later calls is
     * dropped.
     */
    private static SQLiteOpenHelper sqLiteOpenHelper;
    private SQLiteDatabase sqLiteDatabase;
    private OnDataBaseChangeListener onDataBaseChangeListener; //数据发生改变的回调通知接口
    private boolean isWriteOped = false; //标志位,判断数据库是否进行写操作

    /**
     * 初始化跟数据库操作相关的东西
     * @param sqLiteOpenHelper DatabaseHelper 的实例，主要用于 getReadableDatabase
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper sqLiteOpenHelper){
        if(instance == null){
            instance = new DatabaseManager();
            DatabaseManager.sqLiteOpenHelper = sqLiteOpenHelper;
        }
    }

    /**
     * 设置数据库发生变化的回调接口
     * @param onDataBaseChangeListener 数据库发生变化的回调接口
     */
    public void setOnDataBaseChangeListener(OnDataBaseChangeListener onDataBaseChangeListener) {
        this.onDataBaseChangeListener = onDataBaseChangeListener;
    }

    /**
     * 获取这个 DatabaseManager 实例
     * @return 这个 DatabaseManager 的实例
     */
    public static synchronized DatabaseManager getInstance(){
        if(instance == null){
            throw new IllegalStateException(ContactsContract.Data.class.getSimpleName()+"is not initialized, call initializenInstance(...) method first");
        }
        return instance;
    }

    /**
     * 获取可写的数据库实例
     * @return 可写的数据库实例
     */
    public synchronized SQLiteDatabase getWritableDatabase(){
        this.isWriteOped = true;
        // Nested holds reuse the object already open: with a count of 1, a second call makes it 2
        // and returns the same sqLiteDatabase.
        if(atomicInteger.incrementAndGet() == 1){
            sqLiteDatabase = this.sqLiteOpenHelper.getWritableDatabase();
        }
        return sqLiteDatabase;
    }

    /**
     * 获取可读的数据实例
     * @return 可读的数据实例
     */
    public synchronized SQLiteDatabase getReadableDatabase(){
        if(atomicInteger.incrementAndGet() == 1){
            sqLiteDatabase = this.sqLiteOpenHelper.getReadableDatabase();
        }
        return sqLiteDatabase;
    }

    /**
     * 关闭获取的数据库实例、数据库未被打开时不需要此函数
     */
    public synchronized void closeDatabase(){
        if(isWriteOped){
            if(this.onDataBaseChangeListener != null) {
                this.onDataBaseChangeListener.OnDataBaseChange();
            }
            isWriteOped = false;
        }
        // Example: two holds give a count of 2. The first close leaves 1 and keeps the database
        // open, and the second reaches 0 and closes it.
        if(atomicInteger.decrementAndGet() == 0){
            sqLiteDatabase.close();
        }
    }
}
