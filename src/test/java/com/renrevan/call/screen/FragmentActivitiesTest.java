/*
 * Hosts each page of FragmentActivities in a plain FragmentActivity and checks the dialer,
 * contacts, recent calls and call screen pages against data added through PhoneDataProvider.
 * AsyncTasks are made to run on the calling thread, so the lists are filled by the time they are
 * read.
 */
package com.renrevan.call.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrevan.call.screen.phone.PhoneDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FragmentActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers PhoneDataProvider, runs AsyncTask work at once on the calling thread, and adds
        // two contacts and one call from a second ago.
        PhoneDataProvider.register();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhoneDataProvider.addContact(app.getContentResolver(), "Abe", "5550303", 2);
        PhoneDataProvider.addContact(app.getContentResolver(), "Cid", "5550202", 9);
        PhoneDataProvider.addCall(app.getContentResolver(), 1, "5550303", "Abe", System.currentTimeMillis() - 1000, 30);
    }

    /** Hosts page index in an activity, as a caller of newInstance would. */
    private View page(int index) {
        // commitNow runs the transaction at once, so the fragment's view exists when it is
        // returned.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentActivities fragment = FragmentActivities.newInstance(index);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dialerPageSearchesAndCallsAFoundContact() {
        View dialer = page(2);
        // A touch down on a key adds its digit; the list of found contacts is filled after the
        // looper idles.
        dialer.findViewById(R.id.number2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("2", ((EditText) dialer.findViewById(R.id.dialedNumberTextView)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = (ListView) dialer.findViewById(R.id.contactFoundListView);
        // Both contacts are listed for the digit 2, with Cid first; clicking that row dials Cid's
        // number.
        assertEquals(2, found.getAdapter().getCount());
        assertEquals("Cid", ((Contact) found.getAdapter().getItem(0)).name);
        found.performItemClick(null, 0, 0);
        assertEquals("tel:5550202", nextStarted().getDataString());

        // The backspace key removes the only digit, leaving the field empty.
        dialer.findViewById(R.id.backSpaceLayout).performClick();
        assertEquals("", ((EditText) dialer.findViewById(R.id.dialedNumberTextView)).getText().toString());
    }

    @Test
    public void contactsRecentCallsAndCallScreensPages() {
        // Page 0 lists both contacts; clicking position 1 opens the contact screen for Cid.
        ListView contacts = (ListView) page(0).findViewById(R.id.contactListView);
        assertEquals(2, contacts.getAdapter().getCount());
        contacts.performItemClick(null, 1, 1);
        assertEquals("Cid", nextStarted().getStringExtra(ContactActivity.EXTRA_CONTACT_NAME));

        ListView recent = (ListView) page(1).findViewById(R.id.recentCallsListView);
        // The row is built straight from the adapter and the same row is passed to the click,
        // which dials the call's number.
        View row = recent.getAdapter().getView(0, null, recent);
        assertEquals("Abe", ((TextView) row.findViewById(R.id.recentCallNameTextView)).getText().toString());
        recent.performItemClick(row, 0, 0);
        assertEquals("tel:5550303", nextStarted().getDataString());

        // Page 3 holds the call screen pager.
        assertNotNull(page(3).findViewById(R.id.callScreenContainer));
    }
}
