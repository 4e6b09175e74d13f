// The start: launches the app as the phone would, with Robolectric as the Android host. It puts the
// contacts and calls of stubs/phone-data.tsv into the phone-data stand-in, builds the manifest's
// launcher activity to visible, presses the bottom tab given as argument (dialer, contacts or
// recent), prints the texts that the screen shows and writes target/start.png.
package com.renrevan.call.screen.phone;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrevan.call.screen.MainActivity;

import dalvik.system.CloseGuard;
import com.renrevan.call.screen.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    private static final long HOUR = 60 * 60 * 1000L;

    public static void main(String[] args) {
        System.setProperty("start.tab", args.length > 0 ? args[0] : "dialer");
        Result result = new JUnitCore().run(Request.method(PhoneStart.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The app leaves cursors to the collector, as phones allow; keep their warnings off the screen.
        CloseGuard.setEnabled(false);
        PhoneDataProvider.register();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String line : Files.readAllLines(Paths.get("stubs/phone-data.tsv"), StandardCharsets.UTF_8)) {
            String[] field = line.split("\t");
            if (field[0].equals("contact")) {
                PhoneDataProvider.addContact(resolver, field[1], field[2], Integer.parseInt(field[3]));
            } else if (field[0].equals("call")) {
                PhoneDataProvider.addCall(resolver, Integer.parseInt(field[1]), field[2], field[3].equals("-") ? null : field[3],
                        System.currentTimeMillis() - Long.parseLong(field[4]) * HOUR, Long.parseLong(field[5]));
            }
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String tab = System.getProperty("start.tab");
        int tabButton = tab.equals("contacts") ? R.id.bottomTabsButton2
                : tab.equals("recent") ? R.id.bottomTabsButton3 : R.id.bottomTabsButton4;
        activity.findViewById(tabButton).performClick();
        ShadowLooper.idleMainLooper();

        View window = activity.getWindow().getDecorView();
        print(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    /** Prints each shown view's text, or the word of a button that shows an image. */
    private static void print(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.toString().trim().length() > 0) {
            System.out.println(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
