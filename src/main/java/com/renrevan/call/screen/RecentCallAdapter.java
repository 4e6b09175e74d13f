/*
 * Feeds the rows of a list view from a list of call-log records. Each row shows the caller name or
 * number, a call-type icon and a short date, plus either the contact photo or a colored tile with
 * the name's first letter. Callers set the call list with setContactsLog and the contact list with
 * setContactsList before the view asks for rows. The contacts are used only to find a photo by
 * number through Utils. Each row's info button opens a popup menu that either starts an SMS view
 * for the number or opens CallInfoActivity with the record's fields as extras.
 */
package com.renrevan.call.screen;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.util.List;

public class RecentCallAdapter extends BaseAdapter {

    /**
     * Built from the context's inflater service in the constructor and used to create row views in
     * getView.
     */
    LayoutInflater inflater;
    Context context;
    /**
     * Contacts searched by number for a photo URI; it must be non-null when getView runs, since
     * the lookup walks its size.
     */
    List<Contact> mContacts;

    /**
     * Indexed by call type minus one: type 1 uses index 0, type 2 index 1, type 3 index 2, and
     * types 4, 5 and 6 (blocked) use the reject icon. Type 7, answered on another device, uses the
     * incoming icon. A type outside 1 to 7 falls outside this array.
     */
    int[] mCallTypeImages = new int[]{
            R.drawable.incoming_icon,
            R.drawable.outgoing_icon,
            R.drawable.missed_icon,
            R.drawable.reject_icon,
            R.drawable.reject_icon,
            R.drawable.reject_icon,
            R.drawable.incoming_icon

    };

    RecentCallAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stays null until setContactsLog is called; getCount reads its size directly, so it must be
     * set before the adapter is attached to a list.
     */
    List<CallInfo> mContactsLogs = null;

    public void setContactsLog(List<CallInfo> contactsLogs) {
        this.mContactsLogs = contactsLogs;
    }

    @Override
    public int getCount() {
        return mContactsLogs.size();
    }

    @Override
    public CallInfo getItem(int i) {
        // Returns null when no list has been set.
        return mContactsLogs != null ? mContactsLogs.get(i) : null;

    }

    public void setContactsList(List<Contact> mContacts){
        this.mContacts = mContacts;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids shift whenever a different list is set.
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        CallInfo mCallInfo = getItem(position);
        ViewHolder mHolder;
        // A fresh row is inflated and its child views cached in a ViewHolder tag; a recycled row
        // reuses the cached views, so every field below must be reset for the new position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recent_calls_item, viewGroup, false);
            mHolder = new ViewHolder();
            mHolder.contactLetterImageTextView = (MyFontTextView) convertView.findViewById(R.id.recentCallContactLetterImageTextView);
            mHolder.nameTextView = (MyFontTextView) convertView.findViewById(R.id.recentCallNameTextView);
            mHolder.numberTextView = (MyFontTextView) convertView.findViewById(R.id.recentCallNumberTextView);
            mHolder.callTypeImageView = (ImageView) convertView.findViewById(R.id.recentCallsTypeImageView);
            mHolder.callerImage = (ImageView) convertView.findViewById(R.id.recentCallCallerImageView);
            mHolder.dateTextView = (MyFontTextView) convertView.findViewById(R.id.recentCallsDateTextView);
            mHolder.contactLetterTextView = (MyFontTextView) convertView.findViewById(R.id.recentCallContactLetterImageTextView);
            mHolder.callInfoButton = (LinearLayout) convertView.findViewById(R.id.recentCallsCallInfoButton);
            convertView.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        Log.d("test.php", "" + position);
        // The button's id is overwritten with the row position so the SMS handler can find the
        // record through view.getId(); the listener is replaced on each bind because recycled rows
        // move to other positions.
        mHolder.callInfoButton.setId(position);
        mHolder.callInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
               PopupMenu popup = new PopupMenu(context,view);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.callInfoSendSMSMenu:
                                // Opens a view intent with an sms URI built from the record's
                                // number, leaving the choice of messaging app to the system.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", mContactsLogs.get(view.getId()).number, null)));
                                break;

                            case R.id.callInfoCallDetails:
                                Intent mIntent = new Intent();
                                mIntent.setClass(context, CallInfoActivity.class);

                                // The details entry reads the record again through getItem with
                                // the captured position and passes its name, number, date, type
                                // and duration as extras.
                                mIntent.putExtra(CallInfoActivity.EXTRA_CALL_NAME,getItem(position).name);
                                mIntent.putExtra(CallInfoActivity.EXTRA_CALL_NUMBER, getItem(position).number);

                                mIntent.putExtra(CallInfoActivity.EXTRA_CALL_DATE,  (getItem(position).date));
                                mIntent.putExtra(CallInfoActivity.EXTRA_CALL_TYPE, getItem(position).type);
                                mIntent.putExtra(CallInfoActivity.EXTRA_CALL_DURATION,  (getItem(position).duration));
                                // This extra is null when no contact number matches.
                                mIntent.putExtra(CallInfoActivity.EXTRA_CALL_PHOTO_URI, (Utils.getContactPhotoUriByNumber(context,getItem(position).number,mContacts)));
                                context.startActivity(mIntent);
                                break;
                        }


                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                popup.inflate(R.menu.call_info_menu);
                popup.show();
            }
        });
        // With a cached name, the name goes on top and the number below at full width with weight
        // 1; without one, the number moves into the name field and the number view shrinks to zero
        // size so it takes no space.
        if (mCallInfo.name != null) {
            mHolder.nameTextView.setText(mCallInfo.name);
            mHolder.numberTextView.setText(mCallInfo.number);
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mParams.weight = 1;
            mHolder.numberTextView.setLayoutParams(mParams);
        } else {
            mHolder.nameTextView.setText(mCallInfo.number);
            mHolder.numberTextView.setText("");
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(0, 0);
            mHolder.numberTextView.setLayoutParams(mParams);
        }

        // Incoming calls with zero duration are shown with the reject icon
        if(mCallInfo.type == CallInfo.INCOMING_CALL && mCallInfo.duration == 0)
            mHolder.callTypeImageView.setImageResource(mCallTypeImages[3]);
        else
            mHolder.callTypeImageView.setImageResource(mCallTypeImages[mCallInfo.type - 1]);
        // Shows hours and minutes for a call made today and day/month otherwise, as
        // Utils.getCallDate decides.
        mHolder.dateTextView.setText((Utils.getCallDate(mCallInfo.date)));


        // Matches the number against each contact with spaces removed; the first match's photo URI
        // is used.
        String mContactPhotoUri =Utils.getContactPhotoUriByNumber(context,mCallInfo.number,mContacts);
        if (mContactPhotoUri != null) {
            // The true flag makes the loader downsample toward about 50dp, so list rows hold small
            // bitmaps.
            mHolder.callerImage.setImageBitmap(Utils.loadContactPhotoThumbnail(mContactPhotoUri, context, true));
        } else {
            // Clearing the bitmap keeps a recycled row from showing the previous caller's photo.
            mHolder.callerImage.setImageBitmap(null);
        }



        // The color array is obtained for each row and recycled right after its single color is
        // read.
        TypedArray mColors = context.getResources().obtainTypedArray(R.array.contactsColorArray);

        Log.d("test.php",mCallInfo.number);
        // The color depends only on the last character of the number, so a number always gets the
        // same color. For example, '7' is code 55, and 55 % 6 = 1. A private caller's empty
        // number takes the first color.
        char lastChar = TextUtils.isEmpty(mCallInfo.number) ? '0' : mCallInfo.number.charAt(mCallInfo.number.length()-1);
        // A char is never negative, so the index is always 0 to 5; the 0 default applies if the
        // array holds fewer than six colors.
        int mColor =  mColors.getColor(lastChar % 6, 0);
        mColors.recycle();
        mHolder.callerImage.setBackgroundColor(mColor);
        // The letter is cleared first so a recycled row does not keep an old initial; it is then
        // set only for a named caller without a photo.
        mHolder.contactLetterTextView.setText("");
        mHolder.contactLetterTextView.setText("");

        if (mContactPhotoUri == null && mCallInfo.name!=null) {
            mHolder.contactLetterTextView.setText(""+mCallInfo.name.charAt(0));
        }
        // An unnamed caller's tile shows the generic contact icon, replacing any photo set above.
        if(mCallInfo.name == null)
        mHolder.callerImage.setImageResource(R.drawable.contact_icon);
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row; contactLetterTextView and
     * contactLetterImageTextView are looked up with the same id, so both refer to one view.
     */
    static class ViewHolder {
        ImageView callTypeImageView;
        MyFontTextView numberTextView;
        MyFontTextView nameTextView;
        MyFontTextView dateTextView;
        ImageView callerImage;
        MyFontTextView contactLetterTextView;
        MyFontTextView contactLetterImageTextView;
        LinearLayout contactLetterLayout;
        LinearLayout callInfoButton;
    }
}
