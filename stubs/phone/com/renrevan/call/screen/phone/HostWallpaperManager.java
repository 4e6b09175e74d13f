// Stand-in for the phone's wallpaper, for the start and the tests: Robolectric 4.18.1's own
// WallpaperManager shadow names a class that its SDK 35 lacks and cannot load. The host's
// wallpaper here is a plain dark colour. Registered in src/test/resources/robolectric.properties.
package com.renrevan.call.screen.phone;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class HostWallpaperManager {

    @Implementation
    protected Drawable getDrawable() {
        return new ColorDrawable(Color.rgb(38, 50, 56));
    }
}
