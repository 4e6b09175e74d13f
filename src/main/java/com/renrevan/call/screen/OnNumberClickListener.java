/*
 * Receives the key string of a pressed dial pad key.
 */
package com.renrevan.call.screen;

public interface OnNumberClickListener {
    public void onClick(String key);
}
