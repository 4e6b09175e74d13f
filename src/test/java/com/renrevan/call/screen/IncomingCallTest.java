/*
 * Sends ringing phone state broadcasts and drives the CallScreenHolderActivity they open, checking
 * the caller shown and that drags and glow pad gestures answer or end the call. A shadow
 * TelecomManager counts acceptRingingCall and endCall calls in static counters that setUp zeroes
 * before each test. setUp also registers PhoneDataProvider with one contact whose number holds
 * spaces, and turns the call screen on.
 */
package com.renrevan.call.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevan.call.screen.galaxy.type.MiddleLayout;
import com.renrevan.call.screen.phone.PhoneDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingCallTest.RecordingTelecomManager.class)
public class IncomingCallTest {

    /** Robolectric's TelecomManager keeps no record of answered and ended calls: this one does. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecomManager extends ShadowTelecomManager {
        /**
         * Static so the tests read them without the shadow instance; setUp zeroes both.
         */
        static int answered;
        static int ended;

        @Implementation
        protected void acceptRingingCall() {
            answered++;
        }

        @Implementation
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        RecordingTelecomManager.answered = 0;
        RecordingTelecomManager.ended = 0;
        PhoneDataProvider.register();
        PhoneDataProvider.addContact(app.getContentResolver(), "Anna Berg", "+1 555 0101", 3);
        Tools.setBooleanPreferences(app, Constants.EXTRA_CALL_SCREEN_ENABLED, true);
    }

    /**
     * Broadcasts a ringing state with the number extra, idles the looper so the receiver runs, and
     * returns the next started activity, null when none was opened.
     */
    private Intent ring(String number) {
        Intent broadcast = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Stores the design id before ringing, since the holder reads it in onCreate, then builds the
     * activity from the intent the receiver started.
     */
    private CallScreenHolderActivity open(int design, String number) {
        Tools.setIntPreferences(app, Constants.EXTRA_CHOOSEN_CALL_SCREEN_ID, design);
        Intent screen = ring(number);
        assertEquals(CallScreenHolderActivity.class.getName(), screen.getComponent().getClassName());
        CallScreenHolderActivity activity = Robolectric.buildActivity(CallScreenHolderActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sends one MotionEvent, with the same down and event time, through the view's dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Presses the middle of the view's circle and drags the given distance to the right. */
    private static void drag(View frame, int circle, float distance) {
        // Takes the circle's centre from getX, getY and its size, and sends the events to the
        // frame that holds the circle.
        View image = frame.findViewById(circle);
        float x = image.getX() + image.getWidth() / 2f;
        float y = image.getY() + image.getHeight() / 2f;
        touch(frame, MotionEvent.ACTION_DOWN, x, y);
        touch(frame, MotionEvent.ACTION_MOVE, x + distance, y);
    }

    /** Lifts the finger: a drag short of the limit leaves the circle fully shown. */
    private static void liftShowsTheCircle(View frame, int circle) {
        touch(frame, MotionEvent.ACTION_UP, 0, 0);
        ImageView image = (ImageView) frame.findViewById(circle);
        // Both the view's alpha and the image's alpha must be back at full.
        assertEquals(1f, image.getAlpha(), 0);
        assertEquals(255, image.getImageAlpha());
    }

    private static String text(CallScreenHolderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingOpensTheChosenDesignWithTheCallerAndADragAnswers() {
        // Font index 6 gives the name a size of 32.
        Tools.setIntPreferences(app, Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 6);
        // Design 2 is the third: the holder passes id plus one to the fragment and picks
        // callerNameType3 and callerNumberType3 from its tables.
        CallScreenHolderActivity activity = open(2, "+1 555 0101");
        // The number with spaces matches the stored contact, and is shown as it was sent.
        assertEquals("Anna Berg", text(activity, R.id.callerNameType3));
        assertEquals("+1 555 0101", text(activity, R.id.callerNumberType3));
        assertEquals(32f, ((TextView) activity.findViewById(R.id.callerNameType3)).getTextSize(), 0);

        // The limit is 1.2 times the answer_reject_size dimension: a drag of 0.9 of it answers
        // nothing and leaves the circle shown on lift, while 1.1 of it answers once and finishes
        // the screen.
        float limit = activity.getResources().getDimension(R.dimen.answer_reject_size) * 1.2f;
        drag(activity.findViewById(R.id.answerFrameLayout), R.id.answerCircleImage, limit * 0.9f);
        assertEquals(0, RecordingTelecomManager.answered);
        liftShowsTheCircle(activity.findViewById(R.id.answerFrameLayout), R.id.answerCircleImage);
        drag(activity.findViewById(R.id.answerFrameLayout), R.id.answerCircleImage, limit * 1.1f);
        assertEquals(1, RecordingTelecomManager.answered);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownCallerIsShownByNumberAndADragOnRejectEndsTheCall() {
        // Design 4 uses the Type5 views; a number with no contact leaves the name empty.
        CallScreenHolderActivity activity = open(4, "+1 555 0999");
        assertEquals("", text(activity, R.id.callerNameType5));
        assertEquals("+1 555 0999", text(activity, R.id.callerNumberType5));
        // A 1000 pixel drag on reject ends the call without answering it.
        drag(activity.findViewById(R.id.rejectFrameLayout), R.id.rejectCircleImage, 1000);
        assertEquals(1, RecordingTelecomManager.ended);
        assertEquals(0, RecordingTelecomManager.answered);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ringingWithoutANumberOpensTheScreenEmptyAndRejectStillWorks() {
        // With no number extra the holder shows empty text; design 1 is also checked for fitting
        // the window and having a laid-out galaxy image.
        CallScreenHolderActivity activity = open(1, null);
        View reject = activity.findViewById(R.id.rejectFrameLayout);
        int[] inWindow = new int[2];
        reject.getLocationInWindow(inWindow);
        // The reject frame's bottom must lie within the decor view's height.
        assertTrue(inWindow[1] + reject.getHeight() <= activity.getWindow().getDecorView().getHeight());
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.testCallerName).getParent();
        // The third child of the name's parent is taken as the MiddleLayout, and its image must
        // have a width after layout.
        assertTrue(((MiddleLayout) page.getChildAt(2)).callImage.getWidth() > 0);
        assertEquals("", text(activity, R.id.testCallerName));
        assertEquals("", text(activity, R.id.testCallerPhone));
        // A 10 pixel drag is short of the limit and leaves the circle fully shown on lift.
        drag(activity.findViewById(R.id.rejectFrameLayout), R.id.rejectCircleImage, 10);
        liftShowsTheCircle(activity.findViewById(R.id.rejectFrameLayout), R.id.rejectCircleImage);
        drag(activity.findViewById(R.id.rejectFrameLayout), R.id.rejectCircleImage, 1000);
        assertEquals(1, RecordingTelecomManager.ended);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void glowPadTargetsAnswerAndReject() {
        // Target 0, right of the centre, answers and target 2, left of it, rejects; each pass
        // opens a new screen.
        for (int target : new int[]{0, 2}) {
            CallScreenHolderActivity activity = open(0, "+1 555 0101");
            assertEquals("Anna Berg", text(activity, R.id.type2Name));
            View glowPad = activity.findViewById(R.id.glowPadView);
            float x = glowPad.getWidth() / 2f;
            float y = glowPad.getHeight() / 2f;
            // The drag ends 0.35 of the pad's smaller side away from its centre.
            float ring = Math.min(glowPad.getWidth(), glowPad.getHeight()) * 0.35f;
            float targetX = target == 0 ? x + ring : x - ring;
            touch(glowPad, MotionEvent.ACTION_DOWN, x, y);
            touch(glowPad, MotionEvent.ACTION_MOVE, targetX, y);
            touch(glowPad, MotionEvent.ACTION_UP, targetX, y);
            assertTrue(activity.isFinishing());
        }
        // Over both passes exactly one answer and one end were recorded.
        assertEquals(1, RecordingTelecomManager.answered);
        assertEquals(1, RecordingTelecomManager.ended);
    }

    @Test
    public void nothingOpensWhileTheCallScreenIsOff() {
        // With the call screen turned off, the ringing broadcast starts no activity.
        Tools.setBooleanPreferences(app, Constants.EXTRA_CALL_SCREEN_ENABLED, false);
        assertNull(ring("+1 555 0101"));
    }
}
