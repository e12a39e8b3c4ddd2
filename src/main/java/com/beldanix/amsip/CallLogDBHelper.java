/*
 * Manages the SQLite database that holds the calllogs table of call records. SQLiteOpenHelper
 * calls onCreate when the database is first opened and onUpgrade when the stored version is lower
 * than DATABASE_VERSION.
 */
package com.beldanix.amsip;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class CallLogDBHelper extends SQLiteOpenHelper{
    /**
     * Raising this value makes onUpgrade run on existing installs, which wipes the table.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "voipbyantisip";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
        + "calllogs (_id integer primary key autoincrement, start_date integer not null, end_date integer not null, aor text not null, isincoming integer not null, description text not null);";
    
    CallLogDBHelper(Context context){
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	if(null == db) return;
	db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	if(null == db) return;
	Log.w(CallLogDBHelper.class.getName(),
		"Upgrading database from version " + oldVersion + " to "
		+ newVersion + ", which will destroy all old data");
	// The table is dropped and rebuilt, not migrated, so all stored call records are lost on every
	// upgrade.
	db.execSQL("DROP TABLE IF EXISTS calllogs");
	onCreate(db);
    }
}
