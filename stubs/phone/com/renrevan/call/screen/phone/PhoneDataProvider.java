// Stand-in for the phone's own contacts and call log providers, which Robolectric does not serve.
// Registered under their authorities for the start and the tests; it keeps the rows put in through
// insert() in an in-memory SQLite table per URI and answers queries with SQLite, as a phone would.
package com.renrevan.call.screen.phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class PhoneDataProvider extends ContentProvider {

    /** The columns that the app reads: contacts' phone rows, then call log rows. */
    private static final String COLUMNS = "sort_key TEXT, photo_uri TEXT, photo_thumb_uri TEXT, data1 TEXT,"
            + " times_contacted INTEGER, type INTEGER, date INTEGER, number TEXT, duration INTEGER, name TEXT";

    private SQLiteDatabase database;

    /** Registers a provider under the contacts and under the call log authority. */
    public static void register() {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(PhoneDataProvider.class, "call_log");
    }

    /** Puts a phone row of a contact into the contacts provider. */
    public static void addContact(ContentResolver resolver, String name, String number, int timesContacted) {
        ContentValues values = new ContentValues();
        values.put("sort_key", name);
        values.put("data1", number);
        values.put("times_contacted", timesContacted);
        resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** Puts a call into the call log provider; name is the cached name, or null. */
    public static void addCall(ContentResolver resolver, int type, String number, String name, long date, long duration) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("number", number);
        values.put("name", name);
        values.put("date", date);
        values.put("duration", duration);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri) {
        String table = "rows" + uri.getPath().replaceAll("\\W", "_");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + COLUMNS + ")");
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, database.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
