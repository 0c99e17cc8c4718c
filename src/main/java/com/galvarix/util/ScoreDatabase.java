/*
 * Writes score records to the SQLite users table and reads back up to fifty for one mode, highest
 * score first. Insert maps Frame getters to columns, and the query passes the columns back into
 * Frame's constructor in the same order. The constructor opens a writable database at once, and
 * close releases it.
 */
package com.galvarix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvarix.model.Frame;

import java.util.ArrayList;
import java.util.List;

public final class ScoreDatabase
{
	public ScoreDatabase(Context cxt)
	{
		helper = new ScoreDatabaseHelper(cxt,databaseName,databaseVersion);
		db = helper.getWritableDatabase();
	}
	
	public final Long insertRecord(Frame rec)
	{
		ContentValues val = new ContentValues();
		val.put("userID", rec.getName());
		val.put("score", Double.valueOf(rec.getDuration()));
		val.put("mode", Integer.valueOf(rec.getIndex()));
		val.put("userName",rec.getPath());
		val.put("ptime",rec.getTexture());
		// userID is the null-column hack; insert returns the row id, or -1 on failure.
		return Long.valueOf(db.insert("users", "userID", val));
	}
	
    public final List queryTopScores(int mode, ArrayList array)
    {
    	array.clear();
        Cursor cursor = db.query(    
        		"users", 
        		null, 
        		"mode=?", 
        		new String[] { Integer.toString(mode) }, 
        		null, 
        		null, 
        		"score DESC",  
        		"0,50");
        
        cursor.moveToFirst();
        // A null projection yields the columns in table order, userID to ptime; reading stops at
        // the first null score.
        while ((!cursor.isAfterLast()) && (cursor.getString(1) != null))
        {
        	array.add(new Frame(cursor.getString(0), cursor.getDouble(1), cursor.getInt(2),cursor.getString(3),cursor.getString(4)));
        	cursor.moveToNext();
        }
        cursor.close();
        return array;
    }

    private SQLiteDatabase db;
    private ScoreDatabaseHelper helper;
    private static int databaseVersion = 3;
    private static String databaseName = "kfu.db";
	
	public final void close()
	{
		db.close();
		helper.close();
	}
}
