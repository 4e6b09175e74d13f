/*
 * Applies the bundled DroidSans asset font in both constructors, so text views built from layouts
 * and from code share the same typeface.
 */
package com.renrevan.call.screen;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyFontTextView extends TextView {
    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");

        setTypeface(custom_font);
    }
    public MyFontTextView(Context context) {
        super(context);
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");

        setTypeface(custom_font);
    }
}
