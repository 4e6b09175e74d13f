/*
 * Builds one of four tabs of a support-library fragment, picked by the "index" argument that
 * newInstance stores: a contacts list, a recent-calls list, a keypad dialer, or a call-screens
 * layout. The contact list is read once in onCreate and shared by the contacts tab, the
 * recent-calls adapter and the dialer search, so address-book edits show only after the fragment
 * is recreated. On the dialer, keypad presses arrive through onClick(String), which edits the
 * EditText. Its TextWatcher turns the typed keys into a regular expression and runs a RegExpTask
 * off the UI thread, and that task's result fills the match list above the keypad.
 */
package com.renrevan.call.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentActivities extends Fragment  implements  OnNumberClickListener{
    /**
     * Parallel to numbersText: the key at index j goes with the letters at index j, so "2" pairs
     * with "ABC" and "0" with "+".
     */
    public static String[] numbers = {
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "*",
            "0",
            "#"
    };
    public static String[] numbersText = {
            "-",
            "ABC",
            "DEF",
            "GHI",
            "JKL",
            "MNO",
            "PQRS",
            "TUV",
            "WXYZ",
            " ",
            "+",
            ";"
    };
    ListView contactListView;
    ListView contactFoundListView;

    OnNumberClickListener listener;
    List<Contact> contacts;
    EditText dialedNumberTextView;
    LinearLayout numberFullLayout;
    LinearLayout addContactButton;
    ContactsFoundAdapter contactsFoundAdapter;
    RegExpTask regExpTask;
    ListView recentCallsListView;
    /**
     * Rebuilt from empty on every text change, with one character class for each recognised key.
     */
    String  regexpMiddleString="";
    Vibrator vibrator;
    /**
     * The index is stored in the arguments bundle, which the system restores when it recreates the
     * fragment. onCreateView reads it back from there, so a fragment must be built here to have
     * arguments to read.
     */
    public static FragmentActivities newInstance(int index) {
        FragmentActivities f = new FragmentActivities();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onBottom", "CREATED");
        // Loaded before any view is built, so the list screens and the search task can read
        // contacts.
        contacts = Utils.getContacts(getActivity().getApplicationContext());
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // An index outside 0 to 3 leaves v null, so the fragment shows no view.
        View v = null;
        Log.d("onBottom", getArguments().getInt("index") + "       index@");
        if (getArguments().getInt("index") == 0)
        {
            v = getContactsFragmentView(inflater,container,savedInstanceState);
        }
        if (getArguments().getInt("index") == 1)
        {
            v = getRecentCallsFragmentView(inflater,container,savedInstanceState);
        }
        if (getArguments().getInt("index") == 2)
        {
            v = getDialerFragmentView(inflater,container,savedInstanceState);
        }
        if (getArguments().getInt("index") == 3)
        {
            v = getCallScreensFragmentView(inflater,container,savedInstanceState);
            Log.d("onBottom", "v stexcvec");
        }
        return v;
    }

    public View getDialerFragmentView(LayoutInflater inflater, ViewGroup container,   Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialer_layout, container,
                false);

        numberFullLayout = (LinearLayout) v.findViewById(R.id.numberFullLayout);
        // Zero width and height hide the match area until the number field holds text;
        // afterTextChanged switches it between this size and full width.
        numberFullLayout.setLayoutParams(new LinearLayout.LayoutParams(0,0));

        contactFoundListView = (ListView) v.findViewById(R.id.contactFoundListView);
        contactFoundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a search match calls that contact's number directly with ACTION_CALL.
                if (null == contactsFoundAdapter || contactsFoundAdapter.getItem(position) == null) return;
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", contactsFoundAdapter.getItem(position).phoneNumber, null));
                startActivity(intent);
            }
        });
        contactsFoundAdapter = new ContactsFoundAdapter(getActivity().getApplicationContext());
        contactFoundListView.setAdapter(contactsFoundAdapter);

        // Every keypad key gets this fragment as its listener, so its presses reach
        // onClick(String) below.
        int[] numberLayouts = new int[]{R.id.number1,R.id.number2,R.id.number3,R.id.number4,R.id.number5,R.id.number6,R.id.number7,R.id.number8,R.id.number9,R.id.numberStar,R.id.number0,R.id.numberHash};
        for (int i = 0; i < numberLayouts.length; i++) {
            NumberLayout numberLayout = (NumberLayout) v.findViewById(numberLayouts[i]);
            numberLayout.setOnNumberClickListener(this);
        }
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DroidSans.ttf");
        dialedNumberTextView = (EditText) v.findViewById(R.id.dialedNumberTextView);
        dialedNumberTextView.setTypeface(type);
        // Passes the touch to the field's own handler so the cursor still moves, then hides the
        // soft keyboard and consumes the event, leaving the on-screen keypad as the input.
        dialedNumberTextView.setOnTouchListener(new View.OnTouchListener() {
            // Override onTouch behavior
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event) ;
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm!=null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);

                return true; // Indicate that we've consumed the touch
            }
        });

        addContactButton = (LinearLayout) v.findViewById(R.id.addContact);
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ContactsContract.Intents.Insert.ACTION);
                i.setType(ContactsContract.Contacts.CONTENT_TYPE);
                // Prefills the new-contact form with whatever is currently dialed.
                i.putExtra(ContactsContract.Intents.Insert.PHONE, dialedNumberTextView.getText());
                startActivity(i);
            }
        });

        dialedNumberTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stops the search started by the previous keystroke. doInBackground checks
                // isCancelled for each contact, and a cancelled AsyncTask skips onPostExecute, so
                // older results cannot overwrite newer ones.
                if (regExpTask != null) regExpTask.cancel(false);
                String s = editable.toString();
                // Empty text clears the matches and collapses the area without starting a task.
                if (s.equals("")) {
                    numberFullLayout.setLayoutParams(new LinearLayout.LayoutParams(0,0));
                    contactsFoundAdapter.setContacts(null);
                    contactsFoundAdapter.notifyDataSetChanged();
                    return;
                }
                numberFullLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                regexpMiddleString = "";
                // Each recognised key becomes a Java union class of its letters and its digit. For
                // "23" this yields "[[ABC][2]][[DEF][3]]", and a character that is not on the
                // keypad adds nothing.
                for (int i = 0; i < s.length(); i++) {
                    String c = s.charAt(i) + "";
                    for (int j = 0; j < numbers.length; j++) {
                        if (c.equals(numbers[j]))
                            regexpMiddleString += "[["+numbersText[j]+"][" + c + "]]";
                    }
                }
                // matches() in RegExpTask must consume the whole string, so the leading and
                // trailing ".*" let the keys match anywhere: ".*[[abc][2]][[def][3]].*" matches
                // "abe" through "be" and "1234" through "23". Lowercasing here lines the letters
                // up with the lowercased names and numbers they are tested against.
                String string = ".*" + regexpMiddleString + ".*";
                string = string.toLowerCase();
                regExpTask = new RegExpTask();
                regExpTask.execute(string);
                Log.d("test.php",string);

            }
        });


        LinearLayout backSpaceLayout = (LinearLayout) v.findViewById(R.id.backSpaceLayout);
        backSpaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivities.this.onClick("");
                int cursorPosition = dialedNumberTextView.getSelectionStart();
                String dialedNumber = dialedNumberTextView.getText().toString();
                // Deletes the character just before the cursor. With "123" and the cursor at 2
                // this gives "1" + "3" = "13" with the cursor at 1, while a cursor at 0 removes
                // nothing.
                dialedNumber = dialedNumber.subSequence(0, cursorPosition - 1 > 0 ? cursorPosition - 1 : 0).toString() +
                        dialedNumber.subSequence(cursorPosition, dialedNumber.length());
                // setText fires the TextWatcher again, so the matches refresh after each deletion.
                dialedNumberTextView.setText(dialedNumber);
                dialedNumberTextView.setSelection(cursorPosition - 1 > 0 ? cursorPosition - 1 : 0);
            }
        });
        backSpaceLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press clears the whole number, with a 50 ms vibration as feedback.
                dialedNumberTextView.setText("");
                vibrator.vibrate(50);
                return false;
            }
        });
        return v;
    }

    public View getCallScreensFragmentView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.call_screens_layout, container,
                false);
        return v;
    }
    public View getContactsFragmentView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.contacts_layout, container,
                false);

        contactListView = (ListView) v.findViewById(R.id.contactListView);
        final ContactsAdapter adapter = new ContactsAdapter(getActivity());
        contactListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ContactActivity.class);
                // Passes the tapped contact's name, number and photo URI to ContactActivity as
                // extras.
                Contact contact = adapter.getItem(position);
                intent.putExtra(ContactActivity.EXTRA_CONTACT_NAME, contact.name);
                intent.putExtra(ContactActivity.EXTRA_CONTACT_NUMBER, contact.phoneNumber);
                intent.putExtra(ContactActivity.EXTRA_CONTACT_PHOTO_URI, contact.photoUri);
                startActivity(intent);
            }
        });
        adapter.setContacts(contacts);
        contactListView.setAdapter(adapter);
        return v;
    }

    public View getRecentCallsFragmentView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.recent_calls_layout, container,
                false);
        recentCallsListView = (ListView) v.findViewById(R.id.recentCallsListView);
        final RecentCallAdapter adapter = new RecentCallAdapter(getActivity());
        // The call log is read afresh each time this view is built, unlike the contact list loaded
        // once in onCreate.
        adapter.setContactsLog(Utils.getContactsLog(getActivity()));
        adapter.setContactsList(contacts);
        recentCallsListView.setAdapter(adapter);
        recentCallsListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a log entry calls its number at once.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", adapter.getItem(position).number, null));
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onClick(String number) {
        // Inserts the pressed key at the cursor and moves the cursor one place right, which fits
        // single-character keys. With "13", the cursor at 1 and key "2", the field becomes "123"
        // with the cursor at 2. An empty string leaves the field unchanged, and setText here
        // starts a new search through the TextWatcher.
        int cursorPosition = dialedNumberTextView.getSelectionStart();
        String dialedNumber = dialedNumberTextView.getText().toString();
        if (!number.equals("")) {
            dialedNumber = dialedNumber.subSequence(0, cursorPosition) + number + dialedNumber.subSequence(cursorPosition, dialedNumber.length());
            dialedNumberTextView.setText(dialedNumber);
            dialedNumberTextView.setSelection(cursorPosition + 1);
        }
    }

    /**
     * Filters the shared contacts list against the dialer pattern on a background thread, then
     * hands the result to the match list on the UI thread.
     */
    class RegExpTask extends AsyncTask<String, List<Contact>, List<Contact>> {

        @Override
        protected List<Contact> doInBackground(String... strings) {
            // Compiled once per task from the string built in afterTextChanged.
            Pattern pattern = Pattern.compile(strings[0]);
            List<Contact> contactListForAdapter = new ArrayList<Contact>();
            for (Contact contact : contacts) {
                // Checked for each contact so that a search replaced by a newer keystroke stops
                // early instead of scanning the whole list.
                if (isCancelled()) break;
                Matcher matcherName = pattern.matcher(contact.name.toLowerCase());
                Matcher matcherNumber = pattern.matcher(contact.phoneNumber.toLowerCase());
                // A contact is kept if either its lowercased name or its lowercased number
                // matches, so "23" finds both "Abe" and "555-2300".
                if (matcherName.matches() || matcherNumber.matches())
                    contactListForAdapter.add(contact);
            }
            return contactListForAdapter;
        }

        @Override
        protected void onProgressUpdate(List<Contact>... values) {
            super.onProgressUpdate(values);
            Log.d("test.pho", values[0].size() + "  s iz");
            contactsFoundAdapter.setContacts(values[0]);
            contactsFoundAdapter.notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(List<Contact> contactList) {
            super.onPostExecute(contactList);
            // Runs on the UI thread; Utils.sortContactsListByTimesContacted orders the matches
            // before they are shown.
            contactsFoundAdapter.setContacts(Utils.sortContactsListByTimesContacted(contactList));
            contactsFoundAdapter.notifyDataSetChanged();
        }
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            List<Contact> contacts = (List<Contact>) message.obj;
            Log.d("test.pho", contacts.size() + "   siez");
            contactsFoundAdapter.setContacts(contacts);
            contactsFoundAdapter.notifyDataSetChanged();
            return false;
        }
    });
}
