/*
 * Opens an SQLite database whose schema depends on its name: only the name "preferences" makes
 * onCreate build the name/value table.
 */
package com.renrevan.call.screen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBaseHelper extends SQLiteOpenHelper{
	public static String PREFERENCES_TABLE = "preferencesTABLE";
	public static String PREFERENCES_NAME = "preferences";
	private  static int PREFERENCES  = 1;
	
	/**
	 * Set in the constructor, before the framework can call onCreate. It stays 0 for any other
	 * name, so onCreate then creates no tables.
	 */
	private int baseIndex = 0;
	
	public DBaseHelper(Context context, String name, int version) {
		super(context, name,null, version);
		
		if(name.equals(PREFERENCES_NAME) ) {
			baseIndex = PREFERENCES;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(baseIndex == PREFERENCES) {
			String createQuery = 
					"create table preferencesTABLE (name text primary key, value integer);";
			db.execSQL(createQuery);
		} 
	}

	/**
	 * Does nothing, so raising the version leaves the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
