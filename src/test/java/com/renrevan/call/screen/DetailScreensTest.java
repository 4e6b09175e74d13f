/*
 * Checks three detail screens, ContactActivity, CallInfoActivity and ContactsActivity, by starting
 * each with the extras it reads and reading back its views. Buttons are clicked and the next
 * activity started on the application is read, to check the sms and tel Uris and the call action
 * they produce.
 */
package com.renrevan.call.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Reads a TextView's text as a String for an exact comparison.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns and removes the next activity started through the application, so successive calls
     * see the started activities in order.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void contactShowsNameNumberColourAndOffersSmsAndCall() {
        // The contact screen gets its name and number from these two extras; the SMS and call
        // buttons build their Uris from the same number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)
                .putExtra(ContactActivity.EXTRA_CONTACT_NAME, "Anna")
                .putExtra(ContactActivity.EXTRA_CONTACT_NUMBER, "5557");
        Activity activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        assertEquals("Anna", text(activity, R.id.contactActivityContactName));
        assertEquals("5557", text(activity, R.id.contactActivityContactNumber));
        // '7' is 55, and 55 % 6 picks the second colour.
        int colour = activity.getResources().obtainTypedArray(R.array.contactsColorArray).getColor(1, 0);
        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.contactImageLayout).getBackground()).getColor());

        // SMS opens an sms Uri and the call button an ACTION_CALL with a tel Uri, both built from
        // the number extra.
        activity.findViewById(R.id.contactActivitySendSMS).performClick();
        assertEquals("sms:5557", nextStarted().getDataString());
        activity.findViewById(R.id.contactActivityMakeCall).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5557", call.getDataString());
    }

    /**
     * Starts CallInfoActivity for a call by Ben with the given type code and time and a 125 second
     * duration.
     */
    private Activity callInfo(int type, long date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallInfoActivity.class)
                .putExtra(CallInfoActivity.EXTRA_CALL_NAME, "Ben")
                .putExtra(CallInfoActivity.EXTRA_CALL_NUMBER, "5550142")
                .putExtra(CallInfoActivity.EXTRA_CALL_TYPE, type)
                .putExtra(CallInfoActivity.EXTRA_CALL_DATE, date)
                .putExtra(CallInfoActivity.EXTRA_CALL_DURATION, 125L);
        return Robolectric.buildActivity(CallInfoActivity.class, intent).setup().get();
    }

    @Test
    public void callInfoShowsTypeDurationDayAndTime() {
        // Type 3 reads as a missed call with the missed icon; 125 seconds shows as 2m 5s, and a
        // call from today shows Today with its HH:mm time in the default zone.
        long now = System.currentTimeMillis();
        Activity activity = callInfo(3, now);
        assertEquals("Missed call", text(activity, R.id.callInfoCallTypeTextView));
        assertEquals(R.drawable.missed_small_icon,
                shadowOf(((ImageView) activity.findViewById(R.id.callInfoCallTypeImageView)).getDrawable()).getCreatedFromResId());
        assertEquals("2m 5s", text(activity, R.id.callInfoCallDurationTextView));
        assertEquals("Today", text(activity, R.id.callInfoCallDateTextView));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), text(activity, R.id.callInfoCallTimeTextView));

        // Three days back the date is shown as dd/MM instead of a word, and type 5 reads as a
        // rejected call.
        long earlier = now - 3 * 24 * 60 * 60 * 1000L;
        activity = callInfo(5, earlier);
        assertEquals("Rejected call", text(activity, R.id.callInfoCallTypeTextView));
        assertEquals(new SimpleDateFormat("dd/MM").format(new Date(earlier)), text(activity, R.id.callInfoCallDateTextView));
        // The call button uses the contact screen's view id and dials the number extra.
        activity.findViewById(R.id.contactActivityMakeCall).performClick();
        assertEquals("tel:5550142", nextStarted().getDataString());

        // A private caller's call, answered on another device, comes without a number.
        Intent answeredElsewhere = new Intent(RuntimeEnvironment.getApplication(), CallInfoActivity.class)
                .putExtra(CallInfoActivity.EXTRA_CALL_TYPE, 7);
        // An intent with only a type of 7 still opens the screen, reading Answered elsewhere with
        // the incoming icon.
        activity = Robolectric.buildActivity(CallInfoActivity.class, answeredElsewhere).setup().get();
        assertEquals("Answered elsewhere", text(activity, R.id.callInfoCallTypeTextView));
        assertEquals(R.drawable.incoming_small_icon,
                shadowOf(((ImageView) activity.findViewById(R.id.callInfoCallTypeImageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void contactsActivityShowsTheContactsLayout() {
        // Only the presence of the search field and the list is checked.
        Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.contactSearchEditText));
        assertNotNull(activity.findViewById(R.id.contactListView));
    }
}
