/*
 * Robolectric tests of three helpers. The first is Tools' preferences, kept as one row per name in
 * a SQLite table. The second is the date text Utils gives a call, and the third is Utils' choice
 * of a bitmap sample size. Results are read back through the same helpers, and rows() opens the
 * table directly to count rows.
 */
package com.renrevan.call.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ToolsAndUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private int rows(String name) {
        // Opens the database and table the Tools preference methods use, at version 1, and counts
        // the rows with the given name.
        DBaseHelper helper = new DBaseHelper(context, DBaseHelper.PREFERENCES_NAME, 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(DBaseHelper.PREFERENCES_TABLE, null, "name=?", new String[]{name}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        helper.close();
        return count;
    }

    @Test
    public void preferenceRowsGiveDefaultsThenKeepOneUpdatedRowPerName() {
        // With no row yet, each getter returns the default it is given.
        assertEquals(4, Tools.getIntPreferences(context, "size", 4));
        assertTrue(Tools.getBooleanPreferences(context, "on", true));
        assertFalse(Tools.getBooleanPreferences(context, "on", false));
        assertEquals("NONE", Tools.getStringPreferences(context, "image", "NONE"));

        Tools.setIntPreferences(context, "size", 7);
        Tools.setIntPreferences(context, "size", 9);
        assertEquals(9, Tools.getIntPreferences(context, "size", 4));
        // A second set updates the row in place, leaving one row that holds 9.
        assertEquals(1, rows("size"));

        Tools.setBooleanPreferences(context, "on", true);
        // A boolean is stored as the integer 1 or 0, so the int getter reads it back.
        assertEquals(1, Tools.getIntPreferences(context, "on", 5));
        assertTrue(Tools.getBooleanPreferences(context, "on", false));
        Tools.setBooleanPreferences(context, "on", false);
        assertEquals(0, Tools.getIntPreferences(context, "on", 5));
        assertFalse(Tools.getBooleanPreferences(context, "on", true));

        Tools.setStringPreferences(context, "image", "file:///a");
        Tools.setStringPreferences(context, "image", "file:///b");
        assertEquals("file:///b", Tools.getStringPreferences(context, "image", "NONE"));
        assertEquals(1, rows("image"));
    }

    @Test
    public void callDateShowsTimeForTodayAndDayMonthOtherwise() {
        Calendar call = Calendar.getInstance();
        // A time today is shown as HH:mm, and a time a year back as dd/MM.
        assertEquals(new SimpleDateFormat("HH:mm").format(call.getTime()), Utils.getCallDate(call.getTimeInMillis()));
        call.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("dd/MM").format(call.getTime()), Utils.getCallDate(call.getTimeInMillis()));
    }

    private static int sampleSize(int width, int height, int required) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return Utils.calculateInSampleSize(options, required, required);
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoThatKeepsBothSidesAboveTheTarget() {
        // The size doubles while both sides divided by it stay above the target. 400 / 2 = 200 is
        // above 100 but 400 / 4 = 100 is not, so 2. 1600 / 8 = 200 but 1600 / 16 = 100, so 8. For
        // 1600x150, 150 / 2 = 75 is already below 100, so 1.
        assertEquals(1, sampleSize(100, 80, 100));
        assertEquals(2, sampleSize(400, 400, 100));
        assertEquals(8, sampleSize(1600, 1600, 100));
        assertEquals(1, sampleSize(1600, 150, 100));
    }
}
