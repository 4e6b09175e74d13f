/*
 * A screen that shows the details of one call, all read from intent extras. It shows the name,
 * number, type icon and label, duration, and a "today" or day/month label with the time of day. It
 * loads a contact photo, or picks a background colour from the number when there is none. It then
 * sets up buttons that open an SMS to the number or call it.
 */
package com.renrevan.call.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CallInfoActivity extends Activity {

	/**
	 * Keys that the launching code must use when putting the call's details into the intent.
	 */
	public static String EXTRA_CALL_NAME="extra.call.name";
	public static String EXTRA_CALL_NUMBER="extra.call.number";
	public static String EXTRA_CALL_PHOTO_URI="extra.call.photo.uri";
	public static String EXTRA_CALL_DATE="extra.call.date";
	public static String EXTRA_CALL_DURATION="extra.call.duration";
	public static String EXTRA_CALL_TYPE="extra.call.type";
	
	/**
	 * Indexed by call type minus one, so INCOMING_CALL (1) maps to index 0. Blocked calls (6)
	 * use the rejected icon and calls answered on another device (7) the incoming one.
	 */
	int[] callTypeImages={R.drawable.incoming_small_icon,R.drawable.outgoing_small_icon,
							R.drawable.missed_small_icon,R.drawable.rejected_small_icon,
							R.drawable.rejected_small_icon,R.drawable.rejected_small_icon,
							R.drawable.incoming_small_icon};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_info_activity_layout);
		String name=getIntent().getStringExtra(EXTRA_CALL_NAME);
		final String number=getIntent().getStringExtra(EXTRA_CALL_NUMBER);
		String photoUri=getIntent().getStringExtra(EXTRA_CALL_PHOTO_URI);
		// A missing extra falls back to a duration of 0, the current time, or an incoming call. A
		// missing date therefore shows as "today".
		long duration=getIntent().getLongExtra(EXTRA_CALL_DURATION,0);
		long date=getIntent().getLongExtra(EXTRA_CALL_DATE,System.currentTimeMillis());
		int callType=getIntent().getIntExtra(EXTRA_CALL_TYPE,CallInfo.INCOMING_CALL);
		
		MyFontTextView contactNameTextView=(MyFontTextView) findViewById(R.id.contactActivityContactName);
		contactNameTextView.setText(name);
		
		MyFontTextView contactNumberTextView=(MyFontTextView) findViewById(R.id.contactActivityContactNumber);
		contactNumberTextView.setText(number);
		
		ImageView contactImage=(ImageView) findViewById(R.id.contactImageLayout);
		
		ImageView callInfoCallTypeImageView=(ImageView) findViewById(R.id.callInfoCallTypeImageView);
		// callType must be between 1 and 7. Both this array and the callTypeText string array are
		// read at callType minus one.
		callInfoCallTypeImageView.setImageResource(callTypeImages[callType-1]);
		
		MyFontTextView callInfoCallTypeTextView=(MyFontTextView) findViewById(R.id.callInfoCallTypeTextView);
		String[] callTypeTextArray=getResources().getStringArray(R.array.callTypeText);
		callInfoCallTypeTextView.setText(callTypeTextArray[callType-1]);
		
		MyFontTextView callInfoCallDurationTextView=(MyFontTextView) findViewById(R.id.callInfoCallDurationTextView);
		// Seconds are split into minutes and remainder. For example, 125 gives 125/60 = 2 and
		// 125%60 = 5, shown as 2, the minute symbol, a space, 5 and the second symbol.
		callInfoCallDurationTextView.setText(duration/60+getResources().getString(R.string.minuteFirstsymbol)+" "+duration%60+getResources().getString(R.string.secondFirstsymbol));
		
		 //day of the call and current day, to check whether the call was made today
		 SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		 // Both dates are formatted as day/month/year strings in the default time zone. Equal
		 // strings mean the same calendar day, whatever the hour.
		 String timeString = formatter.format(new Date(date)); 
		 SimpleDateFormat formatterCurrent = new SimpleDateFormat("dd/MM/yyyy");
		 String dateCurrentString  = formatterCurrent.format(new Date());
			
		 //setting today or date text
		 MyFontTextView callInfoCallDateTextView=(MyFontTextView) findViewById(R.id.callInfoCallDateTextView);
		 if(timeString.equals(dateCurrentString))
			 callInfoCallDateTextView.setText(R.string.today);
		 else
		 {
			 // For other days the year is dropped, so a call from the same day and month in an
			 // earlier year shows just that day/month.
			 formatter = new SimpleDateFormat("dd/MM");
			 timeString = formatter.format(new Date(date)); 
			 callInfoCallDateTextView.setText(timeString);
		 }
			 
	
		//setting time text
		formatter = new SimpleDateFormat("HH:mm");
		timeString = formatter.format(new Date(date)); 
		MyFontTextView callInfoCallTimeTextView=(MyFontTextView) findViewById(R.id.callInfoCallTimeTextView);
		callInfoCallTimeTextView.setText(timeString);
		
		// Without a photo, a background colour is picked from the number.
		if(photoUri==null)
		{	
			TypedArray array=getResources().obtainTypedArray(R.array.contactsColorArray);
			// The last character's code mod 6 picks one of six colours: '7' is 55, and 55 % 6 = 1.
			// A private caller's empty or missing number takes the first colour.
			int colorValue=array.getColor(TextUtils.isEmpty(number) ? 0 : number.charAt(number.length()-1)%6, 0);
			array.recycle();
			contactImage.setBackgroundColor(colorValue);
		}
		else
		{	
			// Center crop fills the view while keeping the photo's proportions, trimming whatever
			// overflows.
			contactImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			contactImage.setImageBitmap(Utils.loadContactPhotoThumbnail(photoUri, this, false));
		}
		
		
		// listener for send SMS button
		LinearLayout sendSmsButton=(LinearLayout) findViewById(R.id.contactActivitySendSMS);
		sendSmsButton.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) 
			 {
			        // The number is put into an sms: URI, which opens a messaging app with the
			        // number as recipient.
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null)));
			 }
			});
		
		// listener for make call button
		LinearLayout makeCallButton=(LinearLayout) findViewById(R.id.contactActivityMakeCall);
		makeCallButton.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) 
			 {
			     // ACTION_CALL places the call at once rather than opening the dialer, which
			     // requires the CALL_PHONE permission.
			     Intent callIntent = new Intent(Intent.ACTION_CALL);
			     callIntent.setData(Uri.fromParts("tel", number, null));
			     startActivity(callIntent);
				 
			 }
		});
		
	}
	
	
}
