package com.renrevan.call.screen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telecom.TelecomManager;

import com.renrevan.call.screen.galaxy.type.AnswerRejectFrameLayout;

import java.util.List;

/**
 * The incoming call screen that IncomingCallBroadCastReceiver opens: the stored call screen design,
 * built by CallScreenActivity.PlaceholderFragment, showing the caller. Answering or rejecting on it
 * answers or ends the ringing call and closes the screen.
 */
public class CallScreenHolderActivity extends FragmentActivity implements OnCallClickListener {

    /**
     * Name and number views of the designs, indexed by the stored 0-based call screen id.
     */
    int[] callerNameIds = {R.id.type2Name, R.id.testCallerName, R.id.callerNameType3, R.id.callerNameType4, R.id.callerNameType5};
    int[] callerNumberIds = {R.id.type2Number, R.id.testCallerPhone, R.id.callerNumberType3, R.id.callerNumberType4, R.id.callerNumberType5};

    int callScreenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callScreenId = Tools.getIntPreferences(this, Constants.EXTRA_CHOOSEN_CALL_SCREEN_ID, 0);

        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // Fragments use 1-based positions, as in CallScreenActivity's pager.
            bundle.putInt(CallScreenActivity.PlaceholderFragment.EXTRA_POSITION, callScreenId + 1);
            CallScreenActivity.PlaceholderFragment fragment = new CallScreenActivity.PlaceholderFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * The design's views exist once the fragment has started, after super.onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();

        String number = getIntent().getStringExtra(Constants.EXTRA_PHONE_NUMBER);
        // A ringing broadcast may come without the caller's number: the screen then shows none.
        if (number == null) {
            number = "";
        }
        // Numbers are compared without spaces, as Utils stores them.
        String storedNumber = number.replace(" ", "");
        String name = "";
        List<Contact> contacts = Utils.getContacts(getApplicationContext());
        for (Contact contact : contacts) {
            if (contact.phoneNumber.equals(storedNumber)) {
                name = contact.name;
                break;
            }
        }
        ((MyFontTextView) findViewById(callerNameIds[callScreenId])).setText(name);
        ((MyFontTextView) findViewById(callerNumberIds[callScreenId])).setText(number);

        // Every design but the glow pad one holds the answer and reject pair.
        AnswerRejectFrameLayout answerFrameLayout = (AnswerRejectFrameLayout) findViewById(R.id.answerFrameLayout);
        if (answerFrameLayout != null) {
            answerFrameLayout.setOnCallClickListener(this);
            ((AnswerRejectFrameLayout) findViewById(R.id.rejectFrameLayout)).setOnCallClickListener(this);
        }
    }

    @Override
    public void onAnswerClick() {
    }

    @Override
    public void onAnswerUp() {
    }

    @Override
    public void onRejectClick() {
    }

    @Override
    public void onRejectUp() {
    }

    @Override
    public void onAnswered() {
        ((TelecomManager) getSystemService(TELECOM_SERVICE)).acceptRingingCall();
        finish();
    }

    @Override
    public void onRejected() {
        ((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
        finish();
    }
}
