/*
 * Shows one contact passed in through intent extras: name, number, and either the photo thumbnail
 * or a colored block. Two buttons hand the number to a messaging app or place a call to it.
 */
package com.renrevan.call.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ContactActivity extends Activity {

    /**
     * Intent extra keys a caller sets before starting this screen; the photo URI may be left out.
     */
    public static String EXTRA_CONTACT_NAME = "extra.contact.name";
    public static String EXTRA_CONTACT_NUMBER = "extra.contact.number";
    public static String EXTRA_CONTACT_PHOTO_URI = "extra.contact.photo.uri";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_layout);


        final String contactName = getIntent().getStringExtra(EXTRA_CONTACT_NAME);
        final String contactNumber = getIntent().getStringExtra(EXTRA_CONTACT_NUMBER);
        final String photoUri = getIntent().getStringExtra(EXTRA_CONTACT_PHOTO_URI);

        MyFontTextView contactNameTextView = (MyFontTextView) this.findViewById(R.id.contactActivityContactName);
        contactNameTextView.setText(contactName);

        MyFontTextView contactNumberTextView = (MyFontTextView) this.findViewById(R.id.contactActivityContactNumber);
        contactNumberTextView.setText(contactNumber);

        ImageView contactImage = (ImageView) findViewById(R.id.contactImageLayout);
        if (photoUri == null) {
            // With no photo, the color comes from the last character's code modulo 6; a number
            // ending in '7' (code 55) picks index 1, so a given number always gets the same color,
            // and a missing entry yields 0.
            TypedArray colors = getResources().obtainTypedArray(R.array.contactsColorArray);

            int color = colors.getColor(contactNumber.charAt(contactNumber.length() - 1) % 6, 0);
            contactImage.setBackgroundColor(color);
            // The TypedArray is recycled right after use, before the method goes on.
            colors.recycle();
        } else {
            contactImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            contactImage.setImageBitmap(Utils.loadContactPhotoThumbnail(photoUri, this, false));
        }


        LinearLayout sendSmsButton = (LinearLayout) findViewById(R.id.contactActivitySendSMS);
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an sms URI opens a messaging app addressed to the number.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", contactNumber, null)));
            }
        });

        LinearLayout makeCallButton = (LinearLayout) findViewById(R.id.contactActivityMakeCall);
        makeCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL places the call directly instead of opening the dialer, which needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", contactNumber, null));
                startActivity(intent);
            }
        });
    }
}
