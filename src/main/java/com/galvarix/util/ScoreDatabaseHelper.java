/*
 * Creates the users and cscore tables on first open. On an upgrade it drops and recreates only
 * users; since both creates use IF NOT EXISTS, cscore and its rows survive.
 */
package com.galvarix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ScoreDatabaseHelper extends SQLiteOpenHelper
{
	public ScoreDatabaseHelper(Context cxt, String name, int version)
	{
		super(cxt, name, null, version);
	}

	public final void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS users(userID varchar ,score integer,mode integer,userName varchar,ptime varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS cscore(userID varchar ,countscore integer,userName varchar)");
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS users");
		onCreate(db);
	}
}
