/*
 * Shows the contacts_layout screen; onCreate only sets the content view, so all of its behavior
 * comes from that layout.
 */
package com.renrevan.call.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;

public class ContactsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_layout);
    }
}
