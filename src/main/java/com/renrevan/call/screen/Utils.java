/*
 * Gathers data from the system contacts and call-log providers and formats it for the call
 * screens. getContacts and getContactsLog copy cursor rows into plain Contact and CallInfo lists.
 * getContactPhotoUriByNumber links a call to a contact by comparing numbers with spaces removed.
 * loadContactPhotoThumbnail then turns the found photo URI into a bitmap, using
 * calculateInSampleSize to shrink it, and getCallDate turns a call timestamp into a short label.
 */
package com.renrevan.call.screen;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.TypedValue;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Utils {

    /**
     * Returns one Contact per phone-number row, so a person with two numbers appears twice. Rows
     * come in sort_key order, and the list is empty when the cursor is null or has no rows.
     */
    public static List<Contact> getContacts(Context context){

        List<Contact> mContacts = new ArrayList<>();

        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor phonesCursor =contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                "sort_key");
        if(phonesCursor !=null) {
            if(phonesCursor.moveToFirst()) {
                do {
                    Contact cContact =new Contact();
                    // The name field is filled from the sort_key column, not from a display-name
                    // column.
                    cContact.name = phonesCursor.getString(phonesCursor.getColumnIndex("sort_key"));
                    cContact.photoUri = phonesCursor.getString(phonesCursor.getColumnIndex("photo_uri"));
                    cContact.photoThumbUri = phonesCursor.getString(phonesCursor.getColumnIndex("photo_thumb_uri"));
                    // Spaces are stripped so this number compares equal to a call-log number
                    // stripped the same way in getContactPhotoUriByNumber.
                    cContact.phoneNumber = phonesCursor.getString(phonesCursor.getColumnIndex("data1")).replace(" ","");
                    cContact.timesContacted = phonesCursor.getInt(phonesCursor.getColumnIndex("times_contacted"));
                    mContacts.add(cContact);
                }while (phonesCursor.moveToNext());
            }
            phonesCursor.close();
        }else {
            Log.d("test.php", "Cursor is null");
        }

        return mContacts;
    }

    /**
     * Sorts the given list in place, most contacted first, and returns the same list; contacts
     * with equal counts keep their order because Collections.sort is stable.
     */
    public static List<Contact> sortContactsListByTimesContacted(List<Contact> mContacts){
// Sorting
        Collections.sort(mContacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact contact1, Contact contact2) {
                if (contact1.timesContacted > contact2.timesContacted) {
                    return -1;
                } else if (contact1.timesContacted < contact2.timesContacted) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });

        return mContacts;
    }
    /**
     * From Honeycomb on, photoData is parsed as a full photo URI; below that it is taken as a
     * contact id whose photo directory is opened. Returns null when the file is missing or nothing
     * decodes.
     */
    public static Bitmap loadContactPhotoThumbnail(String photoData, Context context, boolean ifSmall) {
        AssetFileDescriptor afd = null;
        Bitmap thumbnailBitmap = null;
        try {
            Uri thumbUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                thumbUri = Uri.parse(photoData);
            } else {
                final Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData);
                thumbUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }
            afd = context.getContentResolver().openAssetFileDescriptor(thumbUri, "r");
            FileDescriptor fileDescriptor = afd.getFileDescriptor();
            if (fileDescriptor != null) {

                // Small mode decodes twice: the first pass with inJustDecodeBounds only fills
                // outWidth and outHeight, which set a sample size aimed at 50dp, and the second
                // pass decodes the pixels at that size.
                if (ifSmall) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opt);
                    int dimenTemp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
                    opt.inSampleSize = calculateInSampleSize(opt, dimenTemp, dimenTemp);
                    opt.inJustDecodeBounds = false;
                    thumbnailBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opt);
                } else {
                    thumbnailBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, null);
                }
            }
        } catch (FileNotFoundException e) {
            // no photo available, return what was decoded so far
        } finally {
            // The descriptor is closed on every path, and a failure to close is ignored so the
            // bitmap is still returned.
            if (afd != null) try {
                afd.close();
            } catch (IOException e) {
            }
        }
        return thumbnailBitmap;
    }

    /**
     * Returns calls from the last 20 days, newest first: the window starts 20 × 86,400,000 =
     * 1,728,000,000 ms before now. The list is empty when the query yields no rows.
     */
    public static List<CallInfo> getContactsLog(Context context) {
        final ContentResolver contentResolver = context.getContentResolver();

        String strOrder = android.provider.CallLog.Calls.DATE + " DESC";

        Uri callUri = Uri.parse("content://call_log/calls");

        // only calls from the last 20 days
        long periodInMillis = 20L * (1000 * 60 * 60 * 24);
        long time = System.currentTimeMillis() - periodInMillis;
        Cursor cur = contentResolver.query(callUri, null, "date>?", new String[]{time + ""}, strOrder);

        List<CallInfo> callInfos = new ArrayList<>();

        if (cur != null && cur.moveToFirst()) {
            do {
                CallInfo cInfo = new CallInfo();
                cInfo.type = cur.getInt(cur.getColumnIndex(android.provider.CallLog.Calls.TYPE));
                cInfo.date = cur.getLong(cur.getColumnIndex(android.provider.CallLog.Calls.DATE));
                cInfo.number = cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                cInfo.duration = cur.getLong(cur.getColumnIndex(android.provider.CallLog.Calls.DURATION));
                // The cached name can be null, which RecentCallAdapter uses to choose between
                // showing a name or a bare number.
                cInfo.name = cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
                callInfos.add(cInfo);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        return callInfos;
    }

    /**
     * Both timestamps are formatted as day/month/year in the default time zone, and equal strings
     * mean the same calendar day. In that case the label is hours and minutes, such as 09:05;
     * otherwise it is day and month.
     */
    public static String getCallDate(long date) {

        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sdfAll = new SimpleDateFormat("dd/MM/yyyy");
        String timeString = sdfAll.format(new Date(date));

        sdfAll = new SimpleDateFormat("dd/MM/yyyy");
        String currentTimeString = sdfAll.format(new Date(currentTime));

        if (currentTimeString.equals(timeString)) {
            sdfAll = new SimpleDateFormat("HH:mm");
            timeString = sdfAll.format(new Date(date));
        } else {
            sdfAll = new SimpleDateFormat("dd/MM");
            timeString = sdfAll.format(new Date(date));
        }

        return timeString;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request.
     * Example: a 400×400 image with a 100×100 request has halves of 200. Since 200/1 > 100 the
     * size doubles to 2, and 200/2 = 100 is not above 100, so 2 is returned and the decode is
     * 200×200. An image already within the request keeps 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Walks the list in order and returns the photo URI of the first contact whose stored number
     * equals the space-stripped number exactly, or null when none matches. Any other difference in
     * formatting, such as a country prefix, prevents a match, and a matched contact's photo URI
     * may itself be null.
     */
    public static String getContactPhotoUriByNumber(Context mContext,String mNumber, List<Contact> mContacts){
         mNumber = mNumber.replace(" ","");

        int i = 0;

        while(i < mContacts.size()){

            if(mContacts.get(i).phoneNumber.equals(mNumber)){
                return mContacts.get(i).photoUri;
            }
            i++;
        }

        return null;
    }
}
