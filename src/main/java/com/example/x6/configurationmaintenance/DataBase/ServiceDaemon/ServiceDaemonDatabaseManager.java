/*
 * Shares one SQLiteDatabase among callers with a reference count: each get call increments it and
 * each closeDatabase decrements it. The database is opened when the count goes from 0 to 1 and
 * closed when it returns to 0. Callers must pair every get with exactly one close, or the count
 * drifts and the database stays open or closes early.
 */
package com.example.x6.configurationmaintenance.DataBase.ServiceDaemon;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract;

import java.util.concurrent.atomic.AtomicInteger;

public class ServiceDaemonDatabaseManager  {
    private final String TAG=getClass().getSimpleName();
    private static ServiceDaemonDatabaseManager instance;
    private static SQLiteOpenHelper sqLiteOpenHelper;
    private SQLiteDatabase sqLiteDatabase;
    private AtomicInteger atomicInteger=new AtomicInteger();
    /**
     * Only the helper passed on the first call is kept; later helpers are ignored.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper)
    {
        if(instance==null){
            instance=new ServiceDaemonDatabaseManager();
            sqLiteOpenHelper=helper;
        }
    }
    public static synchronized ServiceDaemonDatabaseManager getInstance()
    {
        if(instance==null)
        {
            throw new IllegalStateException(ContactsContract.Data.class.getSimpleName()+" is not initialized, call initializenInstance(...) method first");
        }
        return instance;
    }
    public synchronized SQLiteDatabase getWritableDatabase()
    {
        // Only the first acquirer decides whether a readable or writable handle is opened; later
        // callers get that same object. For example get, get, close, close opens at count 1 and
        // closes at 0.
        if(atomicInteger.incrementAndGet()==1)
        {
            sqLiteDatabase=sqLiteOpenHelper.getWritableDatabase();
        }
        return sqLiteDatabase;
    }
    public synchronized SQLiteDatabase getReadableDatabase()
    {
        if(atomicInteger.incrementAndGet()==1)
            sqLiteDatabase=sqLiteOpenHelper.getReadableDatabase();
        return sqLiteDatabase;
    }
    public synchronized void closeDatabase()
    {
        if(atomicInteger.decrementAndGet()==0)
        {
            sqLiteDatabase.close();
        }
    }
}
