/*
 * Opens the SQLite file clock_reboot.db at schema version 1. When the file is first created, it
 * builds the clock_reboot table, whose rows each hold a uuid, an hour, a minute, a second and a
 * one-shot flag. The upgrade hook is empty, so raising the version number leaves the existing
 * table unchanged.
 */
package com.example.x6.configurationmaintenance.DataBase.TimeTick;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public static final String databaseName="clock_reboot";
    public static final String databaseFileName= databaseName + ".db";

    public DatabaseHelper(Context context) {
        super(context, databaseFileName, null, 1);
        this.context = context;
    }

    /**
     * clock_second and is_one_shot fall back to 0 when an insert leaves them out.
     */
    private String getCreateTable(){
        String createTables = "create table if not exists "+
                databaseName + " ("+
                "ID integer primary key autoincrement,"+
                "uuid varchar(64) not null,"+
                "clock_hour integer,"+
                "clock_min integer,"+
                "clock_second integer default 0,"+
                "is_one_shot integer default 0"+
                ")";

        return createTables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreateTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
