package com.renrevan.call.screen;

/**
 * Plain holder for one contact's name, number, photo URIs and contact count; it has no behavior.
 */
public class Contact {
    String name;
    String phoneNumber;
    String photoThumbUri;
    String photoUri;
    int timesContacted;
}
