/*
 * Singleton wrapping the service-name table. Insert and delete validate the name, check existing
 * rows through the reference-counted manager, write, and then refresh a cached array on a
 * background thread that is handed to the change listener. Insert only accepts a name that a root
 * shell can start with am startservice, and caps the table at 18 rows. Each database acquire is
 * paired with closeDatabase before the next one.
 */
package com.example.x6.configurationmaintenance.DataBase.ServiceDaemon;

import android.content.Context;
import android.database.Cursor;

import com.example.x6.configurationmaintenance.Interface.ServiceDaemonDatabase.OnServiceDaemonDatabaseChangeListener;
import com.example.x6.configurationmaintenance.Interface.ServiceDaemonDatabase.OnServiceDaemonDatabaseErgodicListener;
import com.example.x6.configurationmaintenance.Utils.SuCommand;

import java.util.Vector;

public class ServiceDaemonDatabaseOperation {
    private final String TAG=getClass().getSimpleName();
    private Context context;
    private ServiceDaemonDatabaseManager serviceDaemonDatabaseManager;
    private OnServiceDaemonDatabaseChangeListener onServiceDaemonDatabaseChangeListener;
    private OnServiceDaemonDatabaseErgodicListener onServiceDaemonDatabaseErgodicListener;
    private SuCommand suCommand;
    private String[] serviceList;
    /**
     * With 18 rows an insert returns SERVICE_FULL; with 17 it proceeds.
     */
    private final int MAX_SERVICE=18;
    /**
     * Result codes returned by insert and delete: 0 for success, negative values for each failure.
     */
    public final static int SUCCESS=0;
    public final static int SERVICE_EXISTED=-2;
    public final static int SERVICE_INVALID=-1;
    public final static int DATA_NOTEXISTED=-3;
    public final static int SERVICE_FULL=-4;
    public final static int SERVICE_NOTEXISTED=-5;
    private static ServiceDaemonDatabaseOperation serviceDaemonDatabaseOperation;
    private ServiceDaemonDatabaseOperation(Context context)
    {
        this.context=context;
        ServiceDaemonDatabaseManager.initializeInstance(new ServiceDaemonDatabaseHelper(this.context));
        serviceDaemonDatabaseManager=ServiceDaemonDatabaseManager.getInstance();
        suCommand=new SuCommand();
    }
    /**
     * The first context wins; later calls leave the existing instance unchanged.
     */
    public static synchronized void initializeInstance(Context context)
    {
        if(serviceDaemonDatabaseOperation==null)
        {
            serviceDaemonDatabaseOperation=new ServiceDaemonDatabaseOperation(context);
        }
    }
    public static synchronized ServiceDaemonDatabaseOperation getInstance()
    {
        if(serviceDaemonDatabaseOperation==null)
        {
            throw new IllegalStateException("DatabaseOperation is not initalized ,call initializeInstance(Context context) first");
        }
        return serviceDaemonDatabaseOperation;
    }
    /**
     * Setting the listener triggers an immediate refresh, so it receives the current list without
     * waiting for a change.
     */
    public void setOnServiceDaemonDatabaseChangeListener(OnServiceDaemonDatabaseChangeListener onServiceDaemonDatabaseChangeListener)
    {
        this.onServiceDaemonDatabaseChangeListener=onServiceDaemonDatabaseChangeListener;
        flushServiceList();
    }
    /**
     * Setting this listener immediately starts a full scan that reports to it.
     */
    public void setOnServiceDaemonDatabaseErgodicListener(OnServiceDaemonDatabaseErgodicListener onServiceDaemonDatabaseErgodicListener)
    {
        this.onServiceDaemonDatabaseErgodicListener=onServiceDaemonDatabaseErgodicListener;
        getServiceDaemonList();
    }
    public void getServiceDaemonList()
    {
        // The listener callbacks run on this worker thread, so a listener that touches UI must
        // switch threads itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("select * from ").append(ServiceDaemonDatabaseHelper.databaseName);
                String execCmd = sb.toString();
                String[] selectionArgs = new String[]{};
                Cursor cursor = serviceDaemonDatabaseManager.getReadableDatabase().rawQuery(execCmd, selectionArgs);
                // An empty table reports finished(true) with no per-row calls; otherwise each row
                // is reported, then finished(false).
                if(cursor.getCount()==0)
                {
                    cursor.close();
                    onServiceDaemonDatabaseErgodicListener.serviceDaemonDatabaseErgodicFinished(true);
                    serviceDaemonDatabaseManager.closeDatabase();
                    return;
                }
                while (cursor.moveToNext()) {
                    //数据库中对应的数据
                    onServiceDaemonDatabaseErgodicListener.serviceDaemonDatabaseErgodic(cursor.getString(cursor.getColumnIndex("service")));
                }
                cursor.close();
                onServiceDaemonDatabaseErgodicListener.serviceDaemonDatabaseErgodicFinished(false);
                serviceDaemonDatabaseManager.closeDatabase();
            }
        }).start();
    }
    /**
     * Synchronized on the instance, so insert and delete never interleave; getSerivceList is not
     * synchronized.
     */
    public synchronized int insert(String service)
    {
        if(service==null||service.isEmpty())
            return SERVICE_INVALID;
        // The shell check runs first and actually starts the service, so even a name already
        // stored is started again before the duplicate check.
        if(!isServiceCanStart(service))
            return SERVICE_NOTEXISTED;
        StringBuilder sb=new StringBuilder();
        sb.append("select * from ").append(ServiceDaemonDatabaseHelper.databaseName);
        String execCmd=sb.toString();
        String[] selectionArgs=new String[]{};
        Cursor cursor=serviceDaemonDatabaseManager.getReadableDatabase().rawQuery(execCmd,selectionArgs);
        int count=cursor.getCount();
        cursor.close();
        // The size check comes before the duplicate check, so at 18 rows a name already present
        // returns SERVICE_FULL rather than SERVICE_EXISTED.
        if(count>=MAX_SERVICE)
        {
            serviceDaemonDatabaseManager.closeDatabase();
            return SERVICE_FULL;
        }
        // Released before the next acquire so the manager count returns to zero between queries.
        serviceDaemonDatabaseManager.closeDatabase();
        sb=new StringBuilder();
        sb.append("select * from ").append(ServiceDaemonDatabaseHelper.databaseName);
        sb.append(" WHERE service=?");
        execCmd=sb.toString();
        cursor=serviceDaemonDatabaseManager.getReadableDatabase().rawQuery(execCmd,new String[]{service});
        count=cursor.getCount();
        cursor.close();
        if(count>0)
        {
            serviceDaemonDatabaseManager.closeDatabase();
            return SERVICE_EXISTED;
        } else {
            serviceDaemonDatabaseManager.closeDatabase();
            sb=new StringBuilder();
            sb.append("insert into ").append(ServiceDaemonDatabaseHelper.databaseName);
            sb.append(" (service) values(?)");
            execCmd=sb.toString();
            serviceDaemonDatabaseManager.getWritableDatabase().execSQL(execCmd,new Object[]{service});
            serviceDaemonDatabaseManager.closeDatabase();
            // The refresh is asynchronous, so SUCCESS is returned before the listener sees the new
            // list.
            flushServiceList();
        }
        return SUCCESS;
    }
    /**
     * There is no shell check here, so a name that can no longer be started can still be removed.
     */
    public synchronized int delete(String service)
    {
        if(service==null||service.isEmpty())
            return SERVICE_INVALID;
        StringBuilder sb=new StringBuilder();
        sb.append("select * from ").append(ServiceDaemonDatabaseHelper.databaseName);
        sb.append(" WHERE service=?");
        String execCmd=sb.toString();
        Cursor cursor=serviceDaemonDatabaseManager.getReadableDatabase().rawQuery(execCmd,new String[]{service});
        int count=cursor.getCount();
        cursor.close();
        if(count==0)
        {
            serviceDaemonDatabaseManager.closeDatabase();
            return DATA_NOTEXISTED;
        }
        else {
            serviceDaemonDatabaseManager.closeDatabase();
            sb=new StringBuilder();
            sb.append("delete from ").append(ServiceDaemonDatabaseHelper.databaseName);
            sb.append(" WHERE service=?");
            execCmd=sb.toString();
            // Removes every row with this name; insert's duplicate check normally keeps that to
            // one.
            serviceDaemonDatabaseManager.getWritableDatabase().execSQL(execCmd,new Object[]{service});
            serviceDaemonDatabaseManager.closeDatabase();
            flushServiceList();
        }
        return SUCCESS;
    }
    /**
     * Sizes the array from the row count and fills it by cursor position 0 to n-1, so an empty
     * table yields a zero-length array.
     */
    public String[] getSerivceList()
    {
        Vector<String> vector=new Vector<String>();
        StringBuilder sb=new StringBuilder();
        sb.append("select * from ").append(ServiceDaemonDatabaseHelper.databaseName);
        String execCmd=sb.toString();
        String[] selectionArgs=new String[]{};
        Cursor cursor=serviceDaemonDatabaseManager.getReadableDatabase().rawQuery(execCmd,selectionArgs);
        int tmp;
        String[] strings=new String[cursor.getCount()];
        while (cursor.moveToNext())
        {
            tmp=cursor.getPosition();
            strings[tmp]=cursor.getString(cursor.getColumnIndex("service"));
        }
        cursor.close();
        serviceDaemonDatabaseManager.closeDatabase();
        return strings;
    }
    /**
     * The cached array is assigned on the worker thread, and the listener is called there.
     */
    private void flushServiceList()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                serviceList=getSerivceList();
                if(onServiceDaemonDatabaseChangeListener!=null)
                    onServiceDaemonDatabaseChangeListener.onServiceDaemonDataBaseChange(serviceList);
            }
        }).start();
    }
    /**
     * Returns true only when the root command exits with 0; for example "pkg/.Svc" passes the
     * pattern and runs "am startservice -n pkg/.Svc".
     */
    private boolean isServiceCanStart(String service)
    {
        //only plain component names may reach the root shell
        if(!service.matches("[A-Za-z0-9_./]+"))
            return false;
        StringBuilder sb=new StringBuilder();
        sb.append("am startservice -n ");
        sb.append(service);
        return suCommand.execRootCmdSilent(sb.toString())==0;
    }
}
