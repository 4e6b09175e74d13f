/*
 * Background service that blinks the camera torch for a ringing call or an SMS while flash alerts
 * are enabled. onStartCommand marks an SMS start by its action and checks the SMS and ringer-mode
 * switches written by FlashAlertsActivity. Only then does it call startFlashing. startFlashing
 * reads the interval and counts once per start. A worker thread then flips the torch while the
 * phone rings or an SMS series is pending, and afterwards releases the camera and stops the
 * service.
 */
package com.renrevan.call.screen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class FlashBlinkService extends Service {

    public static String SMS_ACTION = "sms.action";

    Camera camera = null;
    Parameters cameraParam;

    int sleepTime = 250;
    int afterFlashSleepTime = 1000;
    int flashCount = 5;
    int flashCountForSMS = 7;

    /**
     * Once an SMS intent sets this flag, it stays true until the blink thread completes the SMS
     * series, or until that start is turned away because SMS mode is off.
     */
    boolean isBlinkForSMS = false;

    SharedPreferences preferences;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When flash alerts are disabled the service stops itself and returns
        // START_STICKY_COMPATIBILITY; every other path returns the superclass result.
        if (Tools.getBooleanPreferences(getApplicationContext(), Constants.EXTRA_FLASH_BLINK_ENABLED, false)) {
            // The intent can be null when the system restarts a sticky service, and the catch
            // keeps that from ending the start.
            try {
                if (SMS_ACTION.equals(intent.getAction())) {
                    isBlinkForSMS = true;
                }
            }
            catch (Exception e) {
            }

            // Clearing the flag here keeps a later call start from being treated as an SMS while
            // SMS mode is off.
            if (!preferences.getBoolean(FlashAlertsActivity.EXTRA_SMS_MODE, true) && isBlinkForSMS) {
                isBlinkForSMS = false;
                return super.onStartCommand(intent, flags, startId);
            }

            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Each mode switch defaults to true, and any ringer mode other than these three goes
            // on to blink.
            switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                if (!preferences.getBoolean(FlashAlertsActivity.EXTRA_NORMAL_MODE, true)) {
                    return super.onStartCommand(intent, flags, startId);
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
                if (!preferences.getBoolean(FlashAlertsActivity.EXTRA_SILENT_MODE, true)) {
                    return super.onStartCommand(intent, flags, startId);
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!preferences.getBoolean(FlashAlertsActivity.EXTRA_VIBRATE_MODE, true)) {
                    return super.onStartCommand(intent, flags, startId);
                }
                break;
            default:
                break;
            }

            startFlashing();

            return super.onStartCommand(intent, flags, startId);
        }
        else {
            stopSelf();
        }

        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    public void startFlashing() {
        // Read once per start, so a setting changed later applies only to the next blink thread.
        sleepTime = preferences.getInt(FlashAlertsActivity.EXTRA_CALL_BLINK_INTERVAL, FlashAlertsActivity.CALL_BLINK_INTERVAL_DEFAULT_VALUE);
        flashCount = preferences.getInt(FlashAlertsActivity.EXTRA_CALL_BLINK_COUNT, FlashAlertsActivity.CALL_BLINK_COUNT_DEFAULT_VALUE);
        flashCountForSMS = preferences.getInt(FlashAlertsActivity.EXTRA_SMS_BLINK_COUNT, FlashAlertsActivity.SMS_BLINK_COUNT_DEFAULT_VALUE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isCameraOpened = false;
                try {
                    camera = Camera.open();
                    cameraParam = camera.getParameters();
                    isCameraOpened = true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // The call state is checked on every step, so blinking stops once the call is
                // answered or ends.
                TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                boolean flashOn = false;
                int i = 0;
                // Blink while the phone is ringing, or until the SMS blink series is done
                while ((tm.getCallState() == TelephonyManager.CALL_STATE_RINGING || isBlinkForSMS) && isCameraOpened) {
                    try {
                        Thread.sleep(sleepTime);
                    }
                    catch (InterruptedException e) {
                    }
                    if (flashOn) {
                        cameraParam.setFlashMode(Parameters.FLASH_MODE_OFF);
                    }
                    else {
                        cameraParam.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    }

                    if (!flashOn) {
                        flashOn = true;
                    }
                    else {
                        flashOn = false;
                    }

                    camera.setParameters(cameraParam);

                    i++;
                    // The 1000 ms pause between series happens only for calls; an SMS series runs
                    // without a pause.
                    if ((i == (flashCount * 2)) && !isBlinkForSMS) {
                        i = 0;
                        try {
                            Thread.sleep(afterFlashSleepTime);
                        }
                        catch (InterruptedException e) {

                        }
                    }

                    // With an SMS count of 5, the flag clears after ten flips, which is five
                    // blinks, and the loop then ends unless the phone is ringing.
                    if (isBlinkForSMS && (i == (flashCountForSMS * 2))) {
                        isBlinkForSMS = false;
                    }
                }

                if (isCameraOpened) {
                    camera.release();
                }

                // Reached whether or not the camera opened, so a failed open still stops the
                // service.
                stopSelf();
            }
        }).start();
    }
}
