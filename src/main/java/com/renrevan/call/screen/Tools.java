/*
 * Keeps app preferences as name/value rows in a SQLite table reached through DBaseHelper, with
 * booleans stored as the ints 1 and 0. Every getter and setter opens its own helper and database,
 * queries the row whose name column equals the key, and closes the helper before returning, so
 * calls share no open state. Getters read the second column of the first matching row and fall
 * back to the given default when no row exists. Setters insert a row for a new key and update it
 * for a known one.
 */
package com.renrevan.call.screen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Tools {

    /**
     * Only a stored 1 reads as true; any other stored number reads as false. The default is passed
     * on as 1 or 0, so a missing key yields the default itself.
     */
    public static boolean getBooleanPreferences(Context mContext, String name, boolean defaultValue){
        int mIntValue;
        boolean mValue;

       if(defaultValue){
           mIntValue=  getIntPreferences(mContext,name,1);
           if(mIntValue == 1){
               mValue = true;
           }else{
               mValue = false;
           }
       }else{
           mIntValue=  getIntPreferences(mContext,name,0);
           if(mIntValue == 1){
               mValue = true;
           }else{
               mValue = false;
           }
       }


        return mValue;
    }

    /**
     * Opens the database writable even for this read, runs the name query and closes the helper
     * before returning.
     */
    public static int getIntPreferences(Context mContext, String name, int defaultValue){
        DBaseHelper dbh = new DBaseHelper(mContext, DBaseHelper.PREFERENCES_NAME, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();
        Cursor cu;
        int mValue = defaultValue;

        cu = db.query(DBaseHelper.PREFERENCES_TABLE, null, "name=?",new String[]{name}, null, null, null);
        if (cu != null) {
            if(cu.moveToFirst()) {
                // The long in the second column is narrowed to int, so a stored value outside int
                // range wraps.
                mValue = (int) cu.getLong(1);
            }
            cu.close();
        }

        cu.close();
        dbh.close();
        Log.d("dbh",mValue+"  pref " + name);
        return mValue;
    }


    public static String getStringPreferences(Context mContext, String name, String defaultValue){
        DBaseHelper dbh = new DBaseHelper(mContext, DBaseHelper.PREFERENCES_NAME, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();
        Cursor cu;
        String mValue = defaultValue;

        cu = db.query(DBaseHelper.PREFERENCES_TABLE, null, "name=?",new String[]{name}, null, null, null);
        if (cu != null) {
            if(cu.moveToFirst()) {
                mValue = cu.getString(1);
            }
            cu.close();
        }

        cu.close();
        dbh.close();
        Log.d("dbh",mValue+"  pref " + name);
        return mValue;
    }

    /**
     * Writes true as 1 and false as 0, the encoding getBooleanPreferences expects.
     */
    public static void setBooleanPreferences(Context mContext, String name, boolean value){

        if(value){
            setIntPreferences(mContext,name,1);
        }else{
            setIntPreferences(mContext,name,0);
        }
    }

    public static void setIntPreferences(Context mContext, String name, int value){

        DBaseHelper dbh = new DBaseHelper(mContext, DBaseHelper.PREFERENCES_NAME, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues mCv;
        Cursor cu;
        mCv = new ContentValues();
        mCv.put("name", name);
        mCv.put("value", value);

        // This lookup only decides between insert and update; its rows are never read.
        cu = db.query(DBaseHelper.PREFERENCES_TABLE, null, "name=?",new String[]{name + ""}, null, null, null);

        // With no row the pair is inserted; otherwise every row with this name gets the new value.
        if (cu.getCount() == 0) {
            db.insert(DBaseHelper.PREFERENCES_TABLE, null, mCv);
        } else {
            db.update(DBaseHelper.PREFERENCES_TABLE, mCv, "name=?", new String[]{name + ""});
        }

        cu.close();
        dbh.close();

    }

    /**
     * Same insert-or-update path as setIntPreferences, but with a string value; a null value is
     * stored as a null column.
     */
    public static void setStringPreferences(Context mContext, String name, String value){

        DBaseHelper dbh = new DBaseHelper(mContext, DBaseHelper.PREFERENCES_NAME, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues mCv;
        Cursor cu;
        mCv = new ContentValues();
        mCv.put("name", name);
        mCv.put("value", value);

        cu = db.query(DBaseHelper.PREFERENCES_TABLE, null, "name=?",new String[]{name + ""}, null, null, null);

        if (cu.getCount() == 0) {
            db.insert(DBaseHelper.PREFERENCES_TABLE, null, mCv);
        } else {
            db.update(DBaseHelper.PREFERENCES_TABLE, mCv, "name=?", new String[]{name + ""});
        }

        cu.close();
        dbh.close();

    }
}
