/*
 * Settings screen for camera-flash alerts, which also lets the user test the blink. The enabled
 * flag is saved through Tools. The per-mode switches and the three numeric settings go to the
 * default shared preferences, which FlashBlinkService reads. Each seek bar holds its setting minus
 * a fixed offset: 20 for the interval, 2 for each count. onProgressChanged only refreshes the
 * labels, while onStopTrackingTouch adds the offset back and commits. The test toggle runs
 * startFlashing on a worker thread, which reads the seek bars on each step and stops once the
 * shared isFlashBlink flag turns false.
 */
package com.renrevan.call.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.ToggleButton;

import com.andexert.library.RippleView;

public class FlashAlertsActivity extends Activity implements OnClickListener, OnSeekBarChangeListener {
    /**
     * Preference keys also read by FlashBlinkService; the four mode keys are always read with a
     * default of true, so a mode counts as on until it is first switched off.
     */
    public static String EXTRA_NORMAL_MODE = "normal.mode.extra";
    public static String EXTRA_VIBRATE_MODE = "vibrate.mode.extra";
    public static String EXTRA_SILENT_MODE = "silent.mode.extra";
    public static String EXTRA_SMS_MODE = "sms.mode.extra";
    public static String EXTRA_CALL_BLINK_INTERVAL = "call.blink.interval";
    public static String EXTRA_CALL_BLINK_COUNT = "call.blink.count";
    public static String EXTRA_SMS_BLINK_COUNT = "sms.blink.count";

    /**
     * Defaults hold the real stored values, offsets included, so the interval default of 50 puts
     * its seek bar at progress 30 and each count default of 5 puts its bar at progress 3.
     */
    public static int CALL_BLINK_INTERVAL_DEFAULT_VALUE = 50;
    public static int CALL_BLINK_COUNT_DEFAULT_VALUE = 5;
    public static int SMS_BLINK_COUNT_DEFAULT_VALUE = 5;

    Camera camera = null;
    Parameters cameraParam;
    SeekBar callIntervalSeekBar;
    SeekBar callBlinkCountSeekBar;
    SeekBar smsBlinkCountSeekBar;

    /**
     * sleepTime and flashCount are overwritten on each test step from the seek bars;
     * afterFlashSleepTime is the pause in ms between two series.
     */
    int sleepTime = 250;
    int afterFlashSleepTime = 1000;
    int flashCount = 5;
    /**
     * Written on the UI thread and read by the test thread, so volatile lets the loop see a change
     * without other locking.
     */
    volatile boolean isFlashBlink = false;
    SharedPreferences preferences;
    Editor editor;

    ImageButton normalBtn;
    ImageButton vibrateBtn;
    ImageButton silentBtn;
    ImageButton smsBtn;

    MyFontTextView callIntervalLeftTextView;
    MyFontTextView callIntervalRightTextView;
    MyFontTextView callBlinkCountLeftTextView;
    MyFontTextView callBlinkCountRightTextView;
    MyFontTextView smsBlinkCountLeftTextView;
    MyFontTextView smsBlinkCountRightTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_alert_layout);

        startService(new Intent(FlashAlertsActivity.this, CallReceiver.class));

        RippleView backButton = (RippleView) findViewById(R.id.flashAlertsBackButton);
        backButton.setOnClickListener(this);

        ToggleButton flashBlinkTestToggle = (ToggleButton) findViewById(R.id.flashBlinkTestToggle);
        flashBlinkTestToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each check starts a new thread, while unchecking only clears the flag, so the
                // running thread ends after its current step.
                if (isChecked) {
                    isFlashBlink = true;
                    startFlashing();
                }
                else {
                    isFlashBlink = false;
                }
            }
        });

        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);

        final ImageButton flashBlinkSelectButton = (ImageButton) findViewById(R.id.flashAlertsSelectButton);

        // Only the disabled case changes the image here; when the flag is true the button keeps
        // the image it already has.
        if (!Tools.getBooleanPreferences(this, Constants.EXTRA_FLASH_BLINK_ENABLED, false)) {
            flashBlinkSelectButton.setImageResource(R.drawable.call_screen__not_selected);
        }

        flashBlinkSelectButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored flag, not the view, decides the new state, so icon and preference
                // flip together; for example a stored false shows the selected icon and then
                // stores true.
                boolean isEnabled = Tools.getBooleanPreferences(FlashAlertsActivity.this, Constants.EXTRA_FLASH_BLINK_ENABLED, false);
                if (isEnabled) {
                    ((ImageButton) v).setImageResource(R.drawable.call_screen__not_selected);
                }
                else {
                    ((ImageButton) v).setImageResource(R.drawable.call_screen_selected);
                }

                v.startAnimation(alphaAnimation);

                Tools.setBooleanPreferences(FlashAlertsActivity.this, Constants.EXTRA_FLASH_BLINK_ENABLED, !isEnabled);
            }
        });

        // The editor must exist before the onClick calls below, because onClick writes and commits
        // through it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        smsBtn = (ImageButton) findViewById(R.id.sMSModeButton);
        normalBtn = (ImageButton) findViewById(R.id.normalModeButton);
        vibrateBtn = (ImageButton) findViewById(R.id.vibrateModeButton);
        silentBtn = (ImageButton) findViewById(R.id.silentModeButton);

        smsBtn.setOnClickListener(this);
        normalBtn.setOnClickListener(this);
        vibrateBtn.setOnClickListener(this);
        silentBtn.setOnClickListener(this);

        // Each button is toggled twice so the stored value is kept and the background is refreshed
        onClick(smsBtn);
        onClick(smsBtn);
        onClick(normalBtn);
        onClick(normalBtn);
        onClick(vibrateBtn);
        onClick(vibrateBtn);
        onClick(silentBtn);
        onClick(silentBtn);

        callIntervalSeekBar = (SeekBar) findViewById(R.id.callBlinkIntervalSeekBar);
        callBlinkCountSeekBar = (SeekBar) findViewById(R.id.callBlinkCountSeekBar);
        smsBlinkCountSeekBar = (SeekBar) findViewById(R.id.smsBlinkCountSeekBar);

        // Each bar gets its stored value minus the offset; for example a stored interval of 50
        // sets progress 30 and a stored count of 5 sets progress 3.
        callIntervalSeekBar.setProgress(preferences.getInt(EXTRA_CALL_BLINK_INTERVAL, CALL_BLINK_INTERVAL_DEFAULT_VALUE) - 20);
        callBlinkCountSeekBar.setProgress(preferences.getInt(EXTRA_CALL_BLINK_COUNT, CALL_BLINK_COUNT_DEFAULT_VALUE) - 2);
        smsBlinkCountSeekBar.setProgress(preferences.getInt(EXTRA_SMS_BLINK_COUNT, SMS_BLINK_COUNT_DEFAULT_VALUE) - 2);

        callIntervalSeekBar.setOnSeekBarChangeListener(this);
        callBlinkCountSeekBar.setOnSeekBarChangeListener(this);
        smsBlinkCountSeekBar.setOnSeekBarChangeListener(this);

        callIntervalLeftTextView = (MyFontTextView) findViewById(R.id.callIntervalLeftTextView);
        callIntervalRightTextView = (MyFontTextView) findViewById(R.id.callIntervalRightTextView);

        callBlinkCountLeftTextView = (MyFontTextView) findViewById(R.id.callBlinkCountLeftTextView);
        callBlinkCountRightTextView = (MyFontTextView) findViewById(R.id.callBlinkCountRightTextView);

        smsBlinkCountLeftTextView = (MyFontTextView) findViewById(R.id.smsBlinkCountLeftTextView);
        smsBlinkCountRightTextView = (MyFontTextView) findViewById(R.id.smsBlinkCountRightTextView);

        // Labels show the stored values themselves, with the same offsets that onProgressChanged
        // adds back.
        callIntervalLeftTextView.setText(preferences.getInt(EXTRA_CALL_BLINK_INTERVAL, CALL_BLINK_INTERVAL_DEFAULT_VALUE) + "ms");
        callIntervalRightTextView.setText(preferences.getInt(EXTRA_CALL_BLINK_INTERVAL, CALL_BLINK_INTERVAL_DEFAULT_VALUE) + "ms");

        callBlinkCountLeftTextView.setText(preferences.getInt(EXTRA_CALL_BLINK_COUNT, CALL_BLINK_COUNT_DEFAULT_VALUE) + "");
        callBlinkCountRightTextView.setText(preferences.getInt(EXTRA_CALL_BLINK_COUNT, CALL_BLINK_COUNT_DEFAULT_VALUE) + "");

        smsBlinkCountLeftTextView.setText("" + preferences.getInt(EXTRA_SMS_BLINK_COUNT, SMS_BLINK_COUNT_DEFAULT_VALUE));
        smsBlinkCountRightTextView.setText("" + preferences.getInt(EXTRA_SMS_BLINK_COUNT, SMS_BLINK_COUNT_DEFAULT_VALUE));
    }

    @Override
    protected void onDestroy() {
        // Ends a running test blink, which then turns the torch off and releases the camera.
        isFlashBlink = false;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * If Camera.open fails, the loop never runs and nothing is released. With interval 50 and
     * count 5, each pass sleeps 50 ms and flips the torch, so ten passes give five blinks,
     * followed by a 1000 ms pause.
     */
    public void startFlashing() {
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
                }

                boolean flashOn = false;
                int i = 0;
                while (isFlashBlink && isCameraOpened) {
                    // Read on each pass, so moving a seek bar during a test takes effect on the
                    // next step without restarting.
                    sleepTime = callIntervalSeekBar.getProgress() + 20;
                    flashCount = callBlinkCountSeekBar.getProgress() + 2;

                    try {
                        Thread.sleep(sleepTime);
                    }
                    catch (InterruptedException e) {
                    }
                    // flashOn holds the state before this step, so the first pass turns the torch
                    // on and the next turns it off.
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

                    // i counts torch flips, not blinks, which is why the series ends at flashCount
                    // * 2.
                    i++;
                    // Pause after a full series of blinks (each blink is an on and an off step)
                    if (i == (flashCount * 2)) {
                        i = 0;
                        try {
                            Thread.sleep(afterFlashSleepTime);
                        }
                        catch (InterruptedException e) {

                        }
                    }
                }

                // The torch is switched off before release, since the loop may end with it lit.
                if (isCameraOpened) {
                    cameraParam.setFlashMode(Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParam);
                    camera.release();
                }
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // For any id other than the four mode buttons and the back button, isSelected stays true
        // and key stays the SMS key.
        boolean isSelected = true;

        String key = EXTRA_SMS_MODE;

        switch (v.getId()) {
        // Leaves the screen without touching any preference.
        case R.id.flashAlertsBackButton:
            finish();
            return;
        case R.id.sMSModeButton:
            isSelected = preferences.getBoolean(EXTRA_SMS_MODE, true);
            key = EXTRA_SMS_MODE;
            break;
        case R.id.normalModeButton:
            isSelected = preferences.getBoolean(EXTRA_NORMAL_MODE, true);
            key = EXTRA_NORMAL_MODE;
            break;
        case R.id.vibrateModeButton:
            isSelected = preferences.getBoolean(EXTRA_VIBRATE_MODE, true);
            key = EXTRA_VIBRATE_MODE;
            break;
        case R.id.silentModeButton:
            isSelected = preferences.getBoolean(EXTRA_SILENT_MODE, true);
            key = EXTRA_SILENT_MODE;
            break;
        default:
            break;
        }

        // The background shows the value about to be stored: a stored true gets the unchecked
        // image and is then saved as false, and a stored false gets the checked image and is saved
        // as true.
        if (isSelected) {
            v.setBackgroundResource(R.drawable.unchecked);
        }
        else {
            v.setBackgroundResource(R.drawable.checked);
        }

        // commit writes synchronously, so FlashBlinkService sees the new mode value on its next
        // start.
        editor.putBoolean(key, isSelected ? false : true);
        editor.commit();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the labels change while dragging, each showing progress plus its offset; for
        // example progress 30 on the interval bar shows "50ms". Nothing is saved until the drag
        // ends.
        switch (seekBar.getId()) {
        case R.id.callBlinkIntervalSeekBar:
            callIntervalLeftTextView.setText((progress + 20) + "ms");
            callIntervalRightTextView.setText((progress + 20) + "ms");
            break;
        case R.id.callBlinkCountSeekBar:
            callBlinkCountLeftTextView.setText((progress + 2) + "");
            callBlinkCountRightTextView.setText((progress + 2) + "");
            break;
        case R.id.smsBlinkCountSeekBar:
            smsBlinkCountLeftTextView.setText((progress + 2) + "");
            smsBlinkCountRightTextView.setText((progress + 2) + "");
            break;
        default:
            break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // extraValue starts as the raw progress, so only the three known bars get their offset
        // added before saving.
        int extraValue = seekBar.getProgress();
        String key = EXTRA_SMS_BLINK_COUNT;
        switch (seekBar.getId()) {
        case R.id.callBlinkIntervalSeekBar:
            extraValue = extraValue + 20;
            key = EXTRA_CALL_BLINK_INTERVAL;
            break;
        case R.id.callBlinkCountSeekBar:
            extraValue = extraValue + 2;
            key = EXTRA_CALL_BLINK_COUNT;
            break;
        case R.id.smsBlinkCountSeekBar:
            extraValue = extraValue + 2;
            key = EXTRA_SMS_BLINK_COUNT;
            break;
        default:
            break;
        }

        // Saves the real value with its offset, for example progress 3 on a count bar stores 5,
        // matching what FlashBlinkService reads.
        editor.putInt(key, extraValue);
        editor.commit();
    }
}
