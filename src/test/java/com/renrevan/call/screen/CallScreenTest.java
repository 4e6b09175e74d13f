/*
 * Drives CallScreenActivity under Robolectric to check how the call screen designs are chosen,
 * sized and given a background. Each test starts the activity through start, which idles the main
 * looper so posted work has run, then reads stored values through Tools and drawables through
 * Robolectric shadows. The tests cover paging and the select button, the font size buttons, the
 * galaxy page's frame cycle and its threads, and the image flow through
 * CallScreenPickImageActivity and the crop screen back to the pager. Values stored by one step are
 * read by the next, so the order of steps inside each test matters.
 */
package com.renrevan.call.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevan.call.screen.galaxy.type.MiddleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity through its full start lifecycle and idles the main looper, so work
     * posted while the pages are built has run before a test reads any view.
     */
    private CallScreenActivity start() {
        CallScreenActivity activity = Robolectric.buildActivity(CallScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the drawable resource an ImageButton's image was created from, as Robolectric's
     * shadow records it; tests compare it with the selected and not selected images.
     */
    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Idles the looper first because rebuilt pages may be posted; getTextSize reports pixels, and
     * the tests compare it with exact values.
     */
    private static float nameSize(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getTextSize();
    }

    @Test
    public void pagingStoresTheDesignAndTurnsTheCallScreenOnWhichTheSelectButtonToggles() {
        CallScreenActivity activity = start();
        // A fresh start shows the select button as not selected, and the pager offers five
        // designs.
        assertEquals(R.drawable.call_screen__not_selected, imageOf(activity, R.id.callScreenSelectButton));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.callScreenContainer);
        assertEquals(5, pager.getAdapter().getCount());

        // Paging to index 2 on its own stores 2 as the chosen design id, turns the call screen on
        // and shows the button as selected.
        pager.setCurrentItem(2);
        assertEquals(2, Tools.getIntPreferences(context, Constants.EXTRA_CHOOSEN_CALL_SCREEN_ID, 0));
        assertTrue(Tools.getBooleanPreferences(context, Constants.EXTRA_CALL_SCREEN_ENABLED, false));
        assertEquals(R.drawable.call_screen_selected, imageOf(activity, R.id.callScreenSelectButton));

        // Each click on the select button flips the enabled flag: the first stores false with the
        // not selected image, the second stores true again.
        activity.findViewById(R.id.callScreenSelectButton).performClick();
        assertEquals(false, Tools.getBooleanPreferences(context, Constants.EXTRA_CALL_SCREEN_ENABLED, true));
        assertEquals(R.drawable.call_screen__not_selected, imageOf(activity, R.id.callScreenSelectButton));
        activity.findViewById(R.id.callScreenSelectButton).performClick();
        assertTrue(Tools.getBooleanPreferences(context, Constants.EXTRA_CALL_SCREEN_ENABLED, false));

        // A new start shows the stored design again.
        assertEquals(2, ((ViewPager) start().findViewById(R.id.callScreenContainer)).getCurrentItem());
    }

    @Test
    public void fontSizeStepsWithinTheTableAndRebuildsThePages() {
        CallScreenActivity activity = start();
        // The starting name size is 28; one increment stores index 5, which gives 30 for the name
        // and 24 for the number.
        assertEquals(28f, nameSize(activity, R.id.type2Name), 0);
        activity.findViewById(R.id.callScreenIncrFontSize).performClick();
        assertEquals(5, Tools.getIntPreferences(context, Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4));
        assertEquals(30f, nameSize(activity, R.id.type2Name), 0);
        assertEquals(24f, nameSize(activity, R.id.type2Number), 0);

        // Starting at the table's last index, an increment must leave the stored index at 16, so
        // the step stops at the end of the table.
        Tools.setIntPreferences(context, Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, Constants.callerNameFontSize.length - 1);
        activity.findViewById(R.id.callScreenIncrFontSize).performClick();
        assertEquals(16, Tools.getIntPreferences(context, Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4));

        // From index 1, two decrements end at 0 and not below, and index 0 gives a name size of
        // 20.
        Tools.setIntPreferences(context, Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 1);
        activity.findViewById(R.id.callScreenDecrFontSize).performClick();
        activity.findViewById(R.id.callScreenDecrFontSize).performClick();
        assertEquals(0, Tools.getIntPreferences(context, Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4));
        assertEquals(20f, nameSize(activity, R.id.type2Name), 0);
    }

    /** Threads that page one's glow pad pings and the galaxy page's frame cycle run on. */
    private static long pageThreads() {
        // Counts live threads whose stack holds a frame of a class nested in PlaceholderFragment
        // or MiddleLayout, which is how the pages' background loops are recognised.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().startsWith(CallScreenActivity.PlaceholderFragment.class.getName() + "$")
                        || frame.getClassName().startsWith(MiddleLayout.class.getName() + "$"))).count();
    }

    /**
     * Depth-first search of the view tree for the first MiddleLayout, returning null when there is
     * none; a view that is not a group ends the loop at once.
     */
    private static MiddleLayout middleLayout(View view) {
        if (view instanceof MiddleLayout) {
            return (MiddleLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MiddleLayout found = middleLayout(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void galaxyPageCyclesItsFramesAndRebuiltPagesStopTheirThreads() throws Exception {
        CallScreenActivity activity = start();
        // Threads already running before the test form the baseline, so threads not started by the
        // pages don't count.
        long running = pageThreads();

        MiddleLayout galaxy = middleLayout(activity.findViewById(R.id.callScreenContainer));
        // The galaxy page starts on frame call1 and, after a real 700 ms sleep and a looper idle,
        // shows a different frame.
        assertEquals(R.drawable.call1, shadowOf(galaxy.callImage.getDrawable()).getCreatedFromResId());
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(R.drawable.call1, shadowOf(galaxy.callImage.getDrawable()).getCreatedFromResId());

        // An increment followed by a decrement rebuilds the pages twice but leaves the size as it
        // was; the threads of the old pages must then end.
        activity.findViewById(R.id.callScreenIncrFontSize).performClick();
        activity.findViewById(R.id.callScreenDecrFontSize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for up to about a second, in 10 ms steps, for the count to fall back to the
        // baseline, since the threads end on their own time.
        for (int i = 0; i < 100 && pageThreads() > running; i++) {
            Thread.sleep(10);
        }
        assertEquals(running, pageThreads());
    }

    /** A real small PNG in the app's cache dir, as a gallery or the crop screen leaves one. */
    private static Uri image(File file, int width, int height) throws Exception {
        // Writes a blank RGB PNG of the given size with ImageIO, so the decoders see a real image
        // whose width can be checked later.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickImageCropsAndStoresTheBackgroundAndBackRebuildsThePages() throws Exception {
        CallScreenActivity activity = start();
        // Kept to prove later that returning from the picker rebuilds the page, which yields a new
        // view object.
        TextView pageBefore = (TextView) activity.findViewById(R.id.type2Name);
        activity.findViewById(R.id.callScreenPickImage).performClick();
        Intent pickScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallScreenPickImageActivity.class.getName(), pickScreen.getComponent().getClassName());

        // The picker, built from the intent the call screen started, asks for a gallery image at
        // once; the gallery's result then starts the crop screen on the picked Uri.
        CallScreenPickImageActivity picker = Robolectric.buildActivity(CallScreenPickImageActivity.class, pickScreen).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = image(new File(context.getCacheDir(), "gallery.png"), 240, 360);
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        assertEquals(picked.toString(), crop.getDataString());

        // The crop result is written to the path the picker asked for in EXTRA_OUTPUT, 108 by 192,
        // and its Uri is stored as the background and shown in the picker.
        Uri cropped = image(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 108, 192);
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        assertEquals(cropped.toString(), Tools.getStringPreferences(context, Constants.EXTRA_BACKGROUND_IMAGE, "NONE"));
        assertEquals(108, ((ImageView) picker.findViewById(R.id.pickedImageView)).getDrawable().getIntrinsicWidth());

        // The picker's back button finishes with RESULT_OK; feeding that result to the call screen
        // rebuilds the pages, which now show the 108 pixel wide background.
        picker.findViewById(R.id.callScreenImgChooseBackButton).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pickScreen, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(pageBefore, activity.findViewById(R.id.type2Name));
        assertEquals(108, ((ImageView) activity.findViewById(R.id.type2BackgroundImage)).getDrawable().getIntrinsicWidth());

        // The default image button stores the marker NONE in place of a Uri.
        picker.findViewById(R.id.callScreenImgChooseDefaultImageButton).performClick();
        assertEquals("NONE", Tools.getStringPreferences(context, Constants.EXTRA_BACKGROUND_IMAGE, null));

        activity.findViewById(R.id.callScreenBackButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
