/*
 * Runs the dialer screen: three switchable panels (contacts, recent calls, keypad), a navigation
 * drawer and an interstitial ad. onCreate wires every view. Key presses arrive through
 * onClick(String), which edits the dialed-number field. Each change to that field turns the keys
 * into a letter-or-digit regex and runs RegExpTask in the background over the contact list loaded
 * once at start, filling the found-contacts list. Bottom tab presses go through
 * onBottomButtonClick, which swaps panel visibility. Calls start only when CALL_PHONE is granted,
 * and the number is stored in default SharedPreferences so pressing call on an empty field can
 * restore it.
 */
package com.renrevan.call.screen;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        onBottomButtonClickListener, OnNumberClickListener, View.OnClickListener {


    /**
     * Counts bottom-tab presses other than id 0, including the call made from onCreate; the
     * interstitial is shown only when this reaches exactly 3.
     */
    int bottomPressCount=0;
    FragmentActivities[] fragmentActivities=new FragmentActivities[4];
    private static FragmentManager mManager;
    /**
     * Panels indexed by tab id minus one; onCreate fills only slots 0 to 2, so tab switching works
     * for ids 1 to 3.
     */
    LinearLayout[] currentLayout=new LinearLayout[4];
    BottomTabsLinearLayout bottomTabsFirstLinearLayout;
    /**
     * Tab id of the visible panel; starting at 3 means the dialer panel in slot 2 counts as
     * already shown.
     */
    int oldCurrentLayoutId=3;
    ListView contactListView;

    /**
     * Loaded once in onCreate and shown from onBottomButtonClick only if loading has finished by
     * then.
     */
    private InterstitialAd interstitial;
    ContactsAdapter contactsAdapter;
    /**
     * Full contact list, read once in onCreate; both the name filter and RegExpTask search it, and
     * nothing here reloads it later.
     */
    List<Contact> contacts;

    ContactsFoundAdapter contactsFoundAdapter;

    RecentCallAdapter recentCallsAdapter;

    /**
     * Rebuilt from scratch on every change to the dialed number, adding one character class for
     * each recognised key.
     */
    String regexpMiddleString="";
    LinearLayout numberFullLayout;
    /**
     * Parallel to numbersText: the letters at index i belong to the key at numbers[i], and the
     * regex builder relies on index 9 being the star key.
     */
    public static String[] numbers={"1","2","3","4","5","6","7","8","9","*","0","#"};
    public static String[] numbersText={"-","ABC","DEF","GHI","JKL","MNO","PQRS","TUV","WXYZ"," ","+",";"};
    boolean isSet=false;
    EditText dialedNumberTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

       AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


       final Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);

        currentLayout[0]=(LinearLayout)findViewById(R.id.contactsLinearLayout);
        currentLayout[1]=(LinearLayout)findViewById(R.id.recentLinearLayout);
        currentLayout[2]=(LinearLayout)findViewById(R.id.dialerLinearLayout);

        int i;
        // Hides the contacts and recent panels; the dialer panel stays visible.
        for(i=0;i<2;i++) {
            currentLayout[i].setVisibility(View.INVISIBLE);
        }

        // Runs the tab logic for the dialer before the listener is attached. Because
        // oldCurrentLayoutId is already 3, it only re-shows slot 2, but it still counts toward
        // bottomPressCount.
        onBottomButtonClick(3);

        bottomTabsFirstLinearLayout = (BottomTabsLinearLayout) findViewById(R.id.bottomTabsFirstLinearLayout);

        bottomTabsFirstLinearLayout.setOnBottomButtonClickListener(this);

        contacts = Utils.getContacts(getApplicationContext());


        final EditText contactsSearchEditText =(EditText)findViewById(R.id.contactSearchEditText);
        contactsSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                contactsSearchEditText.setCursorVisible(true);

                // Case-insensitive substring filter over the whole list on every edit; an empty
                // query matches every name, so clearing the box restores the full list.
                List<Contact> searchResultContacts=new ArrayList<Contact>();
                Log.d("test.k",searchResultContacts.size()+" SIZE");
                Log.d("test.k",s.toString()+" texts");
                for(int i=0;i<contacts.size();i++){
                    Contact contact = contacts.get(i);
                    if (contact.name.toLowerCase().contains(s.toString().toLowerCase())){
                        searchResultContacts.add(contact);
                    }

                }
                // The watcher is registered before contactsAdapter is created further down, hence
                // the null check.
                if (contactsAdapter!=null) {
                    contactsAdapter.setContacts(searchResultContacts);
                    contactsAdapter.notifyDataSetChanged();
                }


            }
        });

        contactListView = (ListView)findViewById(R.id.contactListView);

        contactListView.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                contactsSearchEditText.setCursorVisible(false);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contactsSearchEditText.getWindowToken(), 0);

                // Returning false lets the list still scroll and receive item clicks after the
                // keyboard is hidden.
                return false;
            }

        });

        contactsAdapter = new ContactsAdapter(MainActivity.this);

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent();
                i.setClass(MainActivity.this,ContactActivity.class);

                // Reads from the adapter's current list, which may be the filtered one, so the
                // position maps to the visible row.
                Contact contact = contactsAdapter.getItem(position);
                i.putExtra(ContactActivity.EXTRA_CONTACT_NAME,contact.name);
                i.putExtra(ContactActivity.EXTRA_CONTACT_NUMBER,contact.phoneNumber);
                i.putExtra(ContactActivity.EXTRA_CONTACT_PHOTO_URI,contact.photoUri);

                MainActivity.this.startActivity(i);

            }
        });

        contactsAdapter.setContacts(contacts);
        contactListView.setAdapter(contactsAdapter);

        ListView recentCallsListView = (ListView)findViewById(R.id.recentCallsListView);
        recentCallsAdapter = new RecentCallAdapter(MainActivity.this);

        recentCallsAdapter.setContactsLog(Utils.getContactsLog(this));
        recentCallsAdapter.setContactsList(contacts);
        recentCallsListView.setAdapter(recentCallsAdapter);


        recentCallsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", recentCallsAdapter.getItem(position).number, null));

                // Without CALL_PHONE the tap does nothing; with it, the number is saved as the
                // last called one and then the call starts.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor editor=pref.edit();
                    editor.putString(Constants.EXTRA_LAST_CALLED_NUMBER,recentCallsAdapter.getItem(position).number);
                    editor.commit();
                    startActivity(intent);
                }
            }
        });

        numberFullLayout=(LinearLayout)findViewById(R.id.numberFullLayout);

        // Zero size keeps the found-contacts panel hidden until a number is typed; the
        // dialed-number watcher switches it.
        numberFullLayout.setLayoutParams(new LinearLayout.LayoutParams(0 ,0));


        ListView contactFoundListView =(ListView)findViewById(R.id.contactFoundListView);
        contactFoundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (contactsFoundAdapter!=null){

                    // A tap on a null item is ignored.
                    if (contactsFoundAdapter.getItem(position)==null){
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", contactsFoundAdapter.getItem(position).phoneNumber, null));



                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {

                        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor=pref.edit();
                        editor.putString(Constants.EXTRA_LAST_CALLED_NUMBER,contactsFoundAdapter.getItem(position).phoneNumber);
                        editor.commit();

                        startActivity(intent);
                    }


                }

            }
        });
        contactsFoundAdapter = new ContactsFoundAdapter(getApplicationContext());

        contactFoundListView.setAdapter(contactsFoundAdapter);


        // The order matches numbers[]. Each NumberLayout works out its own index through
        // getKeyNumber, so this array only decides which views get the listener.
        int[] numberLayouts ={
                R.id.number1,
                R.id.number2,
                R.id.number3,
                R.id.number4,
                R.id.number5,
                R.id.number6,
                R.id.number7,
                R.id.number8,
                R.id.number9,
                R.id.numberStar,
                R.id.number0,
                R.id.numberHash
        };

       for(i=0;i<numberLayouts.length;i++){
           ((NumberLayout)findViewById(numberLayouts[i])).setOnNumberClickListener(this);
       }



        // Same asset font that MyFontTextView applies.
        Typeface font= Typeface.createFromAsset(getAssets(), "fonts/DroidSans.ttf");
        dialedNumberTextView =(EditText)findViewById(R.id.dialedNumberTextView);
        dialedNumberTextView.setTypeface(font);

        // Let the field handle the touch (cursor placement) but keep the soft keyboard hidden
        dialedNumberTextView.setOnTouchListener(new EditText.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                view.onTouchEvent(event);
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
        });


        LinearLayout addContact = (LinearLayout)findViewById(R.id.addContact);

        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                // Pre-fills the new-contact form with whatever is in the dialed field, which may
                // be empty.
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, dialedNumberTextView.getText());
                startActivity(intent);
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
            public void afterTextChanged(Editable s) {

                if (regExpTask!=null){
                    // Stops the previous search. cancel(false) does not interrupt the thread, so
                    // doInBackground sees isCancelled() at its next contact and breaks out, and a
                    // cancelled AsyncTask does not deliver onPostExecute.
                    regExpTask.cancel(false);
                }


                String numberText=s.toString();

                // Empty text hides the results panel and clears the adapter with null instead of
                // running a search.
                if (numberText.equals("")){

                    numberFullLayout.setLayoutParams(new LinearLayout.LayoutParams(0 ,0));

                    contactsFoundAdapter.setContacts(null);
                    contactsFoundAdapter.notifyDataSetChanged();

                }else{

                    numberFullLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT));
                    regexpMiddleString="";

                    // Each dialed key matches either its letters or the digit itself
                    for(int i=0;i<numberText.length();i++){
                        // Characters with no entry in numbers add nothing to the pattern. For
                        // example, dialing 2 then 3 builds [[ABC][2]][[DEF][3]].
                        String key=""+numberText.charAt(i);
                        for(int j=0;j<numbers.length;j++){
                            if (key.equals(numbers[j])){
                                // The star key also accepts a comma, followed by any run of commas
                                // and then spaces, using possessive quantifiers.
                                if (j==9){
                                    regexpMiddleString+="[["+numbersText[j]+"]["+key+"][,]][,]*+[ ]*+";
                                }else
                                    regexpMiddleString+="[["+numbersText[j]+"]["+key+"]]";
                            }
                        }
                    }

                    // The leading and trailing .* turn the full-string matches() in RegExpTask
                    // into a contains test, so "23" matches a name containing "be" or a number
                    // containing "23".
                    String regexpEntry=".*"+regexpMiddleString+".*";

                    // Only the letter classes change; names and numbers are lowercased before
                    // matching too.
                    regexpEntry=regexpEntry.toLowerCase();

                    // A new task is made each time because an AsyncTask instance can execute only
                    // once.
                    regExpTask = new RegExpTask();

                    regExpTask.execute(regexpEntry);


                    Log.d("test.php",regexpEntry);

                }


            }
        });

        LinearLayout backSpaceLayout = (LinearLayout)findViewById(R.id.backSpaceLayout);
        backSpaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.onClick("");

                int selectionStart=dialedNumberTextView.getSelectionStart();
                String dialedNumber=dialedNumberTextView.getText().toString();

                // Deletes the character before the cursor. For example, "12345" with the cursor at
                // 3 becomes "1245" with the cursor at 2; with the cursor at 0 the text is
                // unchanged. setText also triggers a new search.
                dialedNumber=dialedNumber.subSequence(0,selectionStart-1>0?selectionStart-1:0).toString()+dialedNumber.subSequence(selectionStart,dialedNumber.length());
                dialedNumberTextView.setText(dialedNumber);

                dialedNumberTextView.setSelection(selectionStart-1>0?selectionStart-1:0);
            }
        });
        backSpaceLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Clearing the text also hides the results panel through the watcher; the short
                // vibration gives feedback.
                dialedNumberTextView.setText("");
                vibrator.vibrate(50);

                return false;
            }
        });


        ImageButton makeCallImageButton = (ImageButton)findViewById(R.id.makeCallImageButton);
        makeCallImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // With text: store it as the last called number, even if the permission check
                // below fails, then vibrate and call only if CALL_PHONE is granted.
                if (dialedNumberTextView.getText().toString().length()!=0) {

                    SharedPreferences.Editor editor=pref.edit();
                    editor.putString(Constants.EXTRA_LAST_CALLED_NUMBER,dialedNumberTextView.getText().toString());
                    editor.commit();

                    vibrator.vibrate(50);

                    // Uri.encode escapes characters such as # so they survive inside the tel: URI.
                    final Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", Uri.encode(dialedNumberTextView.getText().toString()))));

                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intentCall);
                    }
                }else{
                    // Empty field: restore the last called number
                    if (!pref.getString(Constants.EXTRA_LAST_CALLED_NUMBER,"NULL").equals("NULL")) {

                        // "NULL" is the default that marks no stored number; after restoring, the
                        // cursor moves to the end of the text.
                        dialedNumberTextView.setText(pref.getString(Constants.EXTRA_LAST_CALLED_NUMBER,"NULL"));
                        dialedNumberTextView.setSelection(dialedNumberTextView.getText().toString().length());
                    }

                }
            }
        });



    }

    /**
     * Latest search task, kept so the next edit can cancel it.
     */
    RegExpTask regExpTask;
    /**
     * Matches the keypad regex against each contact's lowercased name, then against the number
     * only if the name misses, so a contact is added at most once.
     */
    class RegExpTask extends AsyncTask<String,List<Contact>, List<Contact>>{


        @Override
        protected List<Contact> doInBackground(String... params) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // params[0] is the pattern built in afterTextChanged; it is compiled once per task.
            Pattern pattern = Pattern.compile(params[0]);
            List<Contact> contactListForAdapter=new ArrayList<>();
            for (Contact contact:contacts){

                // Checked once per contact so a superseded search stops early.
                if (isCancelled())
                    break;

                Matcher nameMatcher=pattern.matcher(contact.name.toLowerCase());
                Matcher phoneMatcher=pattern.matcher(contact.phoneNumber.toLowerCase());
                if (nameMatcher.matches()){
                    contactListForAdapter.add(contact);

                }
                else if (phoneMatcher.matches()){
                    contactListForAdapter.add(contact);
                }

            }

            return contactListForAdapter;
        }

        @Override
        protected void onProgressUpdate(List<Contact>... values) {
            super.onProgressUpdate(values);


            Log.d("test.pho",values[0].size()+"  s iz");
            contactsFoundAdapter.setContacts(values[0]);
            contactsFoundAdapter.notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(List<Contact> contacts) {
            super.onPostExecute(contacts);

            // Runs on the UI thread; the matches pass through
            // Utils.sortContactsListByTimesContacted before they replace the adapter data.
            contactsFoundAdapter.setContacts(Utils.sortContactsListByTimesContacted(contacts));
            contactsFoundAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no options items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBottomButtonClick(int id) {
        // Id 0 acts as back and 4 opens the drawer; any other id is a tab number that selects
        // currentLayout[id-1].
        if(id==0){


            onBackPressed();
        }

        else{
            bottomPressCount++;
            // Fires only on exactly the third counted press (onCreate's own call is the first),
            // and only if the ad has loaded; later presses never reach 3 again.
            if (bottomPressCount==3) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }


            if (id==4){
                ((DrawerLayout)findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
            }else {
                // Hides the previous panel before showing the new one. For example, going from 3
                // to 2 hides slot 2 (dialer) and shows slot 1 (recent).
                currentLayout[oldCurrentLayoutId - 1].setVisibility(View.INVISIBLE);
                currentLayout[id - 1].setVisibility(View.VISIBLE);

                oldCurrentLayoutId = id;
            }


        }

    }

    @Override
    public void onClick(String text) {

        // Inserts the key at the cursor and moves the cursor past it: "12" with the cursor at 1
        // and key "5" gives "152" with the cursor at 2. An empty key changes nothing. setText
        // fires the dialed-number watcher, so every key press starts a new search.
        int selectionStart=dialedNumberTextView.getSelectionStart();
        String dialedNumber=dialedNumberTextView.getText().toString();
        if(!text.equals("")){
            dialedNumber=dialedNumber.subSequence(0,selectionStart)+text+dialedNumber.subSequence(selectionStart,dialedNumber.length());
            dialedNumberTextView.setText(dialedNumber);
            dialedNumberTextView.setSelection(selectionStart+1);
        }




    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.flash_alerts) {
            startActivity(new Intent(getApplicationContext(),FlashAlertsActivity.class));
        } else if (id == R.id.call_screen) {
            startActivity(new Intent(getApplicationContext(),CallScreenActivity.class));
        } else if (id == R.id.rate) {

            // Tries the store app's market URI first and falls back to the store web page when no
            // activity can handle it.
            Uri uri=Uri.parse("market://details?id="+getPackageName());
            Intent goToMarket= new Intent(Intent.ACTION_VIEW,uri);
            try{
                startActivity(goToMarket);
            }catch (ActivityNotFoundException e){
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName())));
            }

        }

        else if (id==R.id.privacy_policy){

            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://policy.example/privacy")));
        }



        ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        // The drawer is closed in every case first; returning false leaves the tapped item
        // unselected.
        return false;
    }


}
