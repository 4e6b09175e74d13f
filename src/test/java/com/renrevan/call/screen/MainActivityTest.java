/*
 * Robolectric tests of MainActivity, the dialer screen. setUp registers an in-memory contacts and
 * call log provider and fills it with four contacts and three calls. Each test then builds the
 * activity through start() and drives its views by touch, click, text or popup-menu listener. It
 * then checks the dialed text, the search results, which panels are visible and the intents the
 * activity starts. AsyncTask work runs inline, and the main looper is idled after start and before
 * every read of search results, so loads and posted work have finished before anything is
 * asserted.
 */
package com.renrevan.call.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.renrevan.call.screen.phone.PhoneDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One day in milliseconds, 86,400,000. DAY is a long, so 30 * DAY, about 2.59 billion, is
     * computed in long and does not overflow as an int would.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Application app;
    /**
     * Set by start(). A test must call start() before it reads activity or dialed.
     */
    private MainActivity activity;
    private EditText dialed;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider must be registered before the inserts below and before the activity is
        // built. Otherwise the resolver has nowhere to put the rows and the activity's queries
        // find none.
        PhoneDataProvider.register();
        // The background part of each AsyncTask runs at once on the calling thread. Its result is
        // still delivered through the main looper, which start() and found() idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The last argument is the times-contacted count, which orders search results: Cid 9, Eve
        // 4, Abe Lind 2, Dora 1. Numbers are given with spaces and a plus sign, so the tests can
        // check that the app strips them.
        PhoneDataProvider.addContact(app.getContentResolver(), "Abe Lind", "555 0303", 2);
        PhoneDataProvider.addContact(app.getContentResolver(), "Cid", "5550202", 9);
        PhoneDataProvider.addContact(app.getContentResolver(), "Dora", "+1 555 0101", 1);
        PhoneDataProvider.addContact(app.getContentResolver(), "Eve", "5550404", 4);
        long now = System.currentTimeMillis();
        // Call types follow CallLog.Calls: 1 incoming, 3 missed, 2 outgoing. The missed call is 30
        // days old, outside the recent list's 20 days, and the outgoing call to Cid is the newest.
        PhoneDataProvider.addCall(app.getContentResolver(), 1, "5550303", "Abe Lind", now - DAY, 65);
        PhoneDataProvider.addCall(app.getContentResolver(), 3, "5559999", null, now - 30 * DAY, 0);
        PhoneDataProvider.addCall(app.getContentResolver(), 2, "5550202", "Cid", now - 2000, 10);
    }

    private void start() {
        // setup() takes the activity through create, start and resume. The idle then runs work
        // those steps posted, such as the contact and call loads.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dialed = (EditText) activity.findViewById(R.id.dialedNumberTextView);
    }

    private void press(int key) {
        // Only a down event is sent, at (0, 0), so the tests expect each key to enter its
        // character on the down event alone.
        activity.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private List<Contact> found() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the adapter's contacts field directly. It is null when nothing has been searched,
        // as the empty-field check asserts.
        return ((ContactsFoundAdapter) ((ListView) activity.findViewById(R.id.contactFoundListView)).getAdapter()).contacts;
    }

    private String names(List<Contact> contacts) {
        StringBuilder names = new StringBuilder();
        for (Contact contact : contacts) {
            names.append(contact.name).append(';');
        }
        return names.toString();
    }

    private Intent nextStarted() {
        // Each call takes the next queued intent off the queue, so successive calls return
        // successive intents, and null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void keypadInsertsAtCursorBackspaceRemovesAndLongPressClears() {
        start();
        press(R.id.number1);
        press(R.id.number2);
        press(R.id.numberHash);
        dialed.setSelection(1);
        press(R.id.numberStar);
        // Trace: 1, 2 and # give "12#". With the cursor moved to 1, the star goes between the 1
        // and the 2.
        assertEquals("1*2#", dialed.getText().toString());

        activity.findViewById(R.id.backSpaceLayout).performClick();
        // Backspace removes the character before the cursor, here the star at index 1, and leaves
        // the cursor at 1.
        assertEquals("12#", dialed.getText().toString());
        assertEquals(1, dialed.getSelectionStart());
        activity.findViewById(R.id.backSpaceLayout).performClick();
        // The first of these removes the 1 and leaves the cursor at 0. The second, at position 0,
        // removes nothing.
        activity.findViewById(R.id.backSpaceLayout).performClick();
        assertEquals("2#", dialed.getText().toString());

        activity.findViewById(R.id.backSpaceLayout).performLongClick();
        assertEquals("", dialed.getText().toString());
    }

    @Test
    public void dialedKeysFindContactsByLettersOrDigitsMostContactedFirst() {
        start();
        press(R.id.number2);
        // A name letter on key 2 or a 2 in the number is enough: the C of Cid, the A of Abe, the
        // final a of Dora. Eve has neither and is left out. The order is by times contacted: 9, 2,
        // 1.
        assertEquals("Cid;Abe Lind;Dora;", names(found()));
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the panel shows while there are results.
        // An empty field sets its height to 0.
        assertEquals(-2, activity.numberFullLayout.getLayoutParams().height);

        dialed.setText("");
        assertNull(found());
        assertEquals(0, activity.numberFullLayout.getLayoutParams().height);
    }

    @Test
    public void dialerPatternRules() {
        start();
        // A contact that fits by name and by number is listed once.
        dialed.setText("0303");
        assertEquals("Abe Lind;", names(found()));
        // The number alone: "+" is the 0 key's letter, spaces are gone from stored numbers.
        dialed.setText("01555");
        assertEquals("Dora;", names(found()));
        // Star fits the space between two names; characters of no key are skipped.
        dialed.setText("3*x5");
        // The x is dropped. The 3 matches the e that ends "Abe", the star matches the space, and
        // the 5 matches the L of "Lind".
        assertEquals("Abe Lind;", names(found()));
        dialed.setText("9");
        // No contact has a letter on key 9 or a 9 in its number. The list is empty rather than
        // null, since names() would throw on null.
        assertEquals("", names(found()));
    }

    @Test
    public void callButtonCallsAndSavesTheNumberAndRefillsAnEmptyField() {
        start();
        dialed.setText("12#");
        activity.findViewById(R.id.makeCallImageButton).performClick();
        // Without the CALL_PHONE permission, the click starts no activity.
        assertNull(nextStarted());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.makeCallImageButton).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The # is percent-encoded as %23 in the tel: URI.
        assertEquals("tel:12%23", call.getDataString());

        dialed.setText("");
        activity.findViewById(R.id.makeCallImageButton).performClick();
        // An empty field gets back the last number called, with the cursor after its 3 characters.
        assertEquals("12#", dialed.getText().toString());
        assertEquals(3, dialed.getSelectionStart());
    }

    @Test
    public void foundContactTapCallsItAndAddContactOpensInsert() {
        // The permission is granted before start() here, unlike the call-button test, which grants
        // it after a first click.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        start();
        dialed.setText("24");
        ListView list = (ListView) activity.findViewById(R.id.contactFoundListView);
        // Cid fits "24" because C is on key 2 and i on key 4.
        assertEquals("Cid;", names(found()));
        list.performItemClick(null, 0, 0);
        assertEquals("tel:5550202", nextStarted().getDataString());
        // The tapped contact's number is saved in the default shared preferences under
        // EXTRA_LAST_CALLED_NUMBER.
        assertEquals("5550202", PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.EXTRA_LAST_CALLED_NUMBER, null));

        activity.findViewById(R.id.addContact).performClick();
        Intent insert = nextStarted();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The new-contact form gets the dialed text, not a found contact's number, as its phone
        // extra.
        assertEquals("24", insert.getCharSequenceExtra(android.provider.ContactsContract.Intents.Insert.PHONE).toString());
    }

    @Test
    public void contactsPanelListsFiltersAndOpensContact() {
        start();
        ListView list = (ListView) activity.findViewById(R.id.contactListView);
        // All four contacts are listed before any filter.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("A", ((MyFontTextView) row.findViewById(R.id.contactLetterImageTextView)).getText().toString());
        assertEquals("C", ((MyFontTextView) row.findViewById(R.id.contactLatterTextView)).getText().toString());

        ((EditText) activity.findViewById(R.id.contactSearchEditText)).setText("dOR");
        // The filter ignores case: "dOR" keeps only Dora.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(ContactActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Dora", intent.getStringExtra(ContactActivity.EXTRA_CONTACT_NAME));
        // The number is passed with its spaces removed, so "+1 555 0101" becomes "+15550101".
        assertEquals("+15550101", intent.getStringExtra(ContactActivity.EXTRA_CONTACT_NUMBER));
    }

    @Test
    public void recentCallsListsTheLastTwentyDaysNewestFirstWithCallAndMenu() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        start();
        ListView list = (ListView) activity.findViewById(R.id.recentCallsListView);
        RecentCallAdapter adapter = (RecentCallAdapter) list.getAdapter();
        // Two of the three calls are listed. The 30-day-old missed call is left out, and Cid's
        // call from two seconds ago comes before Abe Lind's from a day ago.
        assertEquals(2, adapter.getCount());
        assertEquals("Cid", adapter.getItem(0).name);
        View row = adapter.getView(1, null, list);
        assertEquals("Abe Lind", ((MyFontTextView) row.findViewById(R.id.recentCallNameTextView)).getText().toString());
        assertEquals(Utils.getCallDate(adapter.getItem(1).date),
                ((MyFontTextView) row.findViewById(R.id.recentCallsDateTextView)).getText().toString());

        // Row 1 is Abe Lind's call, so a tap calls the number stored with it.
        list.performItemClick(null, 1, 1);
        assertEquals("tel:5550303", nextStarted().getDataString());

        // The view with id 1 in the row opens the popup menu that the lines below read through
        // ShadowPopupMenu.
        row.findViewById(1).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.callInfoSendSMSMenu));
        assertEquals("sms:5550303", nextStarted().getDataString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.callInfoCallDetails));
        Intent details = nextStarted();
        assertEquals(CallInfoActivity.class.getName(), details.getComponent().getClassName());
        // 65 seconds and type 1 are the values setUp gave Abe Lind's call.
        assertEquals(65, details.getLongExtra(CallInfoActivity.EXTRA_CALL_DURATION, 0));
        assertEquals(1, details.getIntExtra(CallInfoActivity.EXTRA_CALL_TYPE, 0));
    }

    @Test
    public void aBlockedCallFromAPrivateNumberIsListed() {
        // Type 6 is CallLog.Calls.BLOCKED_TYPE. With an empty number, no cached name and a time
        // one second ago, this call becomes the newest row, row 0. It is added before start() so
        // the activity's load picks it up.
        PhoneDataProvider.addCall(app.getContentResolver(), 6, "", null, System.currentTimeMillis() - 1000, 0);
        start();
        ListView list = (ListView) activity.findViewById(R.id.recentCallsListView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.reject_icon,
                shadowOf(((ImageView) row.findViewById(R.id.recentCallsTypeImageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bottomTabsSwitchPanelsOpenDrawerAndSettingsMenu() {
        start();
        View contacts = activity.findViewById(R.id.contactsLinearLayout);
        View recent = activity.findViewById(R.id.recentLinearLayout);
        View dialer = activity.findViewById(R.id.dialerLinearLayout);

        // The dialer tab is already selected: a tap on it reports nothing.
        activity.findViewById(R.id.bottomTabsButton4).performClick();
        assertEquals(1, activity.bottomPressCount);

        activity.findViewById(R.id.bottomRipple2).performClick();
        assertEquals(View.VISIBLE, contacts.getVisibility());
        assertEquals(View.INVISIBLE, dialer.getVisibility());
        activity.findViewById(R.id.bottomTabsButton3).performClick();
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertEquals(View.INVISIBLE, contacts.getVisibility());
        activity.findViewById(R.id.bottomTabsButton4).performClick();
        assertEquals(View.VISIBLE, dialer.getVisibility());
        assertEquals(4, activity.bottomPressCount);

        activity.findViewById(R.id.bottomTabsButton5).performClick();
        // Gives the drawer's slide one second of looper time to run its frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.computeScroll(); // what drawing the next frame does: the slide has ended by now
        // Runs what the finished slide posts, so the drawer reports itself open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // "Next" is reported on every tap; settings only opens its menu.
        activity.findViewById(R.id.bottomTabsButton5).performClick();
        activity.findViewById(R.id.bottomTabsButton6).performClick();
        // Starting from 4, the first Next tap and this second one add one each and settings adds
        // none, giving 6.
        assertEquals(6, activity.bottomPressCount);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.newContactMenu));
        // Each menu item is fired through the shadow's listener, as a tap on the shown menu would
        // fire it.
        assertEquals(Intent.ACTION_INSERT, nextStarted().getAction());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.rateMenu));
        assertEquals("market://details?id=com.renrevan.call.screen", nextStarted().getDataString());

        activity.findViewById(R.id.bottomTabsButton1).performClick();
        // The first bottom button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        start();
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the navigation view's item listener, as a tap on the item
        // would.
        navigation.getMenu().performIdentifierAction(R.id.flash_alerts, 0);
        assertEquals(FlashAlertsActivity.class.getName(), nextStarted().getComponent().getClassName());
        navigation.getMenu().performIdentifierAction(R.id.call_screen, 0);
        assertEquals(CallScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        navigation.getMenu().performIdentifierAction(R.id.rate, 0);
        assertEquals("market://details?id=com.renrevan.call.screen", nextStarted().getDataString());
        navigation.getMenu().performIdentifierAction(R.id.privacy_policy, 0);
        // The privacy policy opens with a plain view intent.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }
}
