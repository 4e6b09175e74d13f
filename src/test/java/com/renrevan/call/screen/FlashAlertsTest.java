/*
 * Checks the flash alert settings screen, the broadcasts that start FlashBlinkService and the
 * service's blinking, with the torch read through Camera parameters. Mode flags, interval and
 * count live in the default SharedPreferences under FlashAlertsActivity's keys, while the on
 * switch is set through Tools; tests write them before building the screen or service. The torch
 * and the service's stop happen on other threads, so waitFor polls them instead of idling the
 * looper.
 */
package com.renrevan.call.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FlashAlertsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screen's mode flags, blink interval and SMS count are set and checked in the default
     * SharedPreferences.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Polls the condition every 10 ms for up to about three seconds, then asserts it, so a slow
     * thread fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * True when a camera has been opened and its parameters ask for torch mode; a null camera
     * means the blink has not started.
     */
    private static boolean torchOn(Camera camera, Camera.Parameters parameters) {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
    }

    @Test
    public void settingsAreStoredWithTheirOffsetsAndTheTestToggleBlinksTheTorch() throws Exception {
        // An interval of 70 and normal mode off are stored before creation, to check that the
        // screen shows stored values.
        preferences.edit().putInt(FlashAlertsActivity.EXTRA_CALL_BLINK_INTERVAL, 70).putBoolean(FlashAlertsActivity.EXTRA_NORMAL_MODE, false).commit();
        ActivityController<FlashAlertsActivity> controller = Robolectric.buildActivity(FlashAlertsActivity.class).setup();
        FlashAlertsActivity activity = controller.get();

        // The select button turns flash alerts on through Tools.
        activity.findViewById(R.id.flashAlertsSelectButton).performClick();
        assertTrue(Tools.getBooleanPreferences(app, Constants.EXTRA_FLASH_BLINK_ENABLED, false));

        // onCreate's paired clicks keep each stored flag and show it.
        assertFalse(preferences.getBoolean(FlashAlertsActivity.EXTRA_NORMAL_MODE, true));
        assertEquals(R.drawable.unchecked, shadowOf(activity.findViewById(R.id.normalModeButton).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.checked, shadowOf(activity.findViewById(R.id.silentModeButton).getBackground()).getCreatedFromResId());
        // Each mode button flips its own stored flag and its checked image: silent goes from
        // checked to a stored false, normal from unchecked to a stored true with the checked
        // image.
        activity.findViewById(R.id.silentModeButton).performClick();
        assertFalse(preferences.getBoolean(FlashAlertsActivity.EXTRA_SILENT_MODE, true));
        activity.findViewById(R.id.normalModeButton).performClick();
        assertTrue(preferences.getBoolean(FlashAlertsActivity.EXTRA_NORMAL_MODE, false));
        assertEquals(R.drawable.checked, shadowOf(activity.findViewById(R.id.normalModeButton).getBackground()).getCreatedFromResId());
        // BACK only closes the screen: every stored flag stays as it was.
        activity.findViewById(R.id.flashAlertsBackButton).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(preferences.getBoolean(FlashAlertsActivity.EXTRA_SMS_MODE, false));
        assertFalse(preferences.getBoolean(FlashAlertsActivity.EXTRA_SILENT_MODE, true));
        assertTrue(preferences.getBoolean(FlashAlertsActivity.EXTRA_NORMAL_MODE, false));

        // The bar shows the stored interval less 20: 70 ms sits at progress 50, and progress 100
        // stores 120 ms.
        SeekBar interval = (SeekBar) activity.findViewById(R.id.callBlinkIntervalSeekBar);
        assertEquals(50, interval.getProgress());
        assertEquals("70ms", ((TextView) activity.findViewById(R.id.callIntervalLeftTextView)).getText().toString());
        interval.setProgress(100);
        // The value is stored through onStopTrackingTouch, called here as the end of a drag would.
        activity.onStopTrackingTouch(interval);
        assertEquals(120, preferences.getInt(FlashAlertsActivity.EXTRA_CALL_BLINK_INTERVAL, 0));
        assertEquals("120ms", ((TextView) activity.findViewById(R.id.callIntervalRightTextView)).getText().toString());
        // The SMS count bar is offset by 2: it opens at 3, and progress 6 stores 8.
        SeekBar smsCount = (SeekBar) activity.findViewById(R.id.smsBlinkCountSeekBar);
        assertEquals(3, smsCount.getProgress());
        smsCount.setProgress(6);
        activity.onStopTrackingTouch(smsCount);
        assertEquals(8, preferences.getInt(FlashAlertsActivity.EXTRA_SMS_BLINK_COUNT, 0));

        interval.setProgress(0);
        // The test toggle opens the camera and turns the torch on; toggling it again releases the
        // camera and leaves flash mode off.
        ToggleButton test = (ToggleButton) activity.findViewById(R.id.flashBlinkTestToggle);
        test.performClick();
        waitFor(() -> torchOn(activity.camera, activity.cameraParam));
        test.performClick();
        waitFor(() -> shadowOf(activity.camera).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.cameraParam.getFlashMode());

        // Leaving the screen while the test blinks stops it too.
        test.performClick();
        waitFor(() -> torchOn(activity.camera, activity.cameraParam));
        // Drives the teardown through destroy so the camera's release can be awaited while the
        // toggle is still on.
        controller.pause().stop().destroy();
        waitFor(() -> shadowOf(activity.camera).isReleased());
    }

    @Test
    public void smsAndRingingBroadcastsStartTheBlinkService() {
        // An SMS_RECEIVED broadcast starts the service with SMS_ACTION.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = shadowOf(app).getNextStartedService();
        assertEquals(FlashBlinkService.class.getName(), sms.getComponent().getClassName());
        assertEquals(FlashBlinkService.SMS_ACTION, sms.getAction());

        // With the shadow's call state still idle, a phone state change starts no service.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // With the call state set to ringing, the same broadcast starts the service with no
        // action.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent ringing = shadowOf(app).getNextStartedService();
        assertEquals(FlashBlinkService.class.getName(), ringing.getComponent().getClassName());
        assertNull(ringing.getAction());
    }

    /**
     * Builds the service with an intent carrying the given action, where null stands for a call,
     * and delivers one start command with start id 1.
     */
    private FlashBlinkService startService(String action) {
        ServiceController<FlashBlinkService> controller = Robolectric.buildService(FlashBlinkService.class, new Intent().setAction(action));
        return controller.create().startCommand(0, 1).get();
    }

    @Test
    public void serviceBlinksForAnSmsSeriesAndForARingingCallThenStopsItself() throws Exception {
        // The switch is turned on, and an interval of 20 ms with 2 blinks keeps the SMS series
        // short.
        Tools.setBooleanPreferences(app, Constants.EXTRA_FLASH_BLINK_ENABLED, true);
        preferences.edit().putInt(FlashAlertsActivity.EXTRA_CALL_BLINK_INTERVAL, 20).putInt(FlashAlertsActivity.EXTRA_SMS_BLINK_COUNT, 2).commit();

        FlashBlinkService sms = startService(FlashBlinkService.SMS_ACTION);
        // For an SMS the service blinks its count, then stops itself, releases the camera, clears
        // isBlinkForSMS and leaves flash mode off.
        waitFor(() -> shadowOf(sms).isStoppedBySelf());
        assertTrue(shadowOf(sms.camera).isReleased());
        assertFalse(sms.isBlinkForSMS);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, sms.cameraParam.getFlashMode());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // For a call it keeps the torch blinking while the state is ringing, and stops itself only
        // after the state turns idle.
        FlashBlinkService call = startService(null);
        waitFor(() -> torchOn(call.camera, call.cameraParam));
        assertFalse(shadowOf(call).isStoppedBySelf());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitFor(() -> shadowOf(call).isStoppedBySelf());
    }

    @Test
    public void serviceFollowsTheSwitchTheSmsFlagAndTheRingerModeFlags() {
        // Switched off: it stops at once and never blinks.
        FlashBlinkService off = startService(FlashBlinkService.SMS_ACTION);
        // With the switch off the service stops itself at once and sleepTime stays at 250, which
        // the later checks use to tell that nothing blinked.
        assertTrue(shadowOf(off).isStoppedBySelf());
        assertEquals(250, off.sleepTime);

        Tools.setBooleanPreferences(app, Constants.EXTRA_FLASH_BLINK_ENABLED, true);
        // With SMS mode and silent mode off, the SMS start leaves sleepTime at 250; this
        // controller gets a second start command at the end.
        preferences.edit().putBoolean(FlashAlertsActivity.EXTRA_SMS_MODE, false).putBoolean(FlashAlertsActivity.EXTRA_SILENT_MODE, false).commit();
        ServiceController<FlashBlinkService> running = Robolectric.buildService(FlashBlinkService.class, new Intent().setAction(FlashBlinkService.SMS_ACTION)).create().startCommand(0, 1);
        assertEquals(250, running.get().sleepTime);

        // A call while the phone is silent, with silent blinking off, does not blink either.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // A call start in silent ringer mode, with silent blinking off, also leaves sleepTime at
        // 250.
        assertEquals(250, startService(null).sleepTime);
        // In vibrate mode, on by default, it blinks at the stored interval, also in the service
        // that turned the SMS away.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // A second start command with no action, on the instance that turned the SMS away, is
        // taken as a call and uses the default interval, as none is stored in this test.
        assertEquals(FlashAlertsActivity.CALL_BLINK_INTERVAL_DEFAULT_VALUE, running.withIntent(new Intent()).startCommand(0, 2).get().sleepTime);
    }
}
