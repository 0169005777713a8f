/*
 * Creates the SQLite file holding one table of service names, one row per name with an
 * autoincrement ID. The schema version is 1 and onUpgrade does nothing, so changing the table
 * requires new upgrade code.
 */
package com.example.x6.configurationmaintenance.DataBase.ServiceDaemon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ServiceDaemonDatabaseHelper extends SQLiteOpenHelper {
    private final String TAG=getClass().getSimpleName();
    private Context context;
    /**
     * Table name reused by every query in the operation class; the file name below is what
     * SQLiteOpenHelper opens.
     */
    public final static String databaseName="serviceDaemon";
    public final static String databaseFileName="serviceDaemon.db";
    public ServiceDaemonDatabaseHelper(Context context) {
        super(context, databaseFileName, null, 1);
        this.context=context;
    }
    private String getCreateTable()
    {
        StringBuilder stringBuilder=new StringBuilder();
        // The "if not exists" clause makes a repeated onCreate harmless.
        stringBuilder.append("create table if not exists ").append(databaseName);
        stringBuilder.append(" (");
        stringBuilder.append("ID integer primary key autoincrement,");
        stringBuilder.append("service varchar(512) not null");
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(getCreateTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
