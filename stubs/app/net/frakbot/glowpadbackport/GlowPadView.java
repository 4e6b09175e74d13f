// Small working replacement for the glow pad answer control (net.frakbot:glowpadbackport is not
// served here), with only the members that the app calls: a handle in the middle and four targets
// around it, drawn as plain circles. A drag of the handle onto a target triggers that target.
package net.frakbot.glowpadbackport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GlowPadView extends View {

    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    /** Handle numbers passed to the listener: none held, or the centre handle held. */
    private static final int NO_HANDLE = 0;
    private static final int CENTER_HANDLE = 1;
    private static final long PING_DURATION = 600;
    /** Target 0 is on the right, 1 at the top, 2 on the left, 3 at the bottom. */
    private static final int[] TARGET_COLORS = {Color.rgb(46, 125, 50), Color.GRAY, Color.rgb(198, 40, 40), Color.GRAY};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTriggerListener listener;
    private boolean grabbed;
    /** The handle's offset from the centre. */
    private float handleX, handleY;
    private long pingStart = -PING_DURATION;

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    /** Shows a short pulse around the handle. */
    public void ping() {
        pingStart = SystemClock.uptimeMillis();
        invalidate();
    }

    /** Puts the handle back in the middle. */
    public void reset(boolean animate) {
        // The animate argument is ignored in this stub, so the handle jumps back at once. The
        // library's GlowPadView can animate the return instead.
        grabbed = false;
        handleX = 0;
        handleY = 0;
        invalidate();
    }

    private float ringRadius() {
        return Math.min(getWidth(), getHeight()) * 0.35f;
    }

    private float dotRadius() {
        return Math.min(getWidth(), getHeight()) * 0.08f;
    }

    private float targetX(int target) {
        return getWidth() / 2f + ringRadius() * (float) Math.cos(target * Math.PI / 2);
    }

    private float targetY(int target) {
        return getHeight() / 2f - ringRadius() * (float) Math.sin(target * Math.PI / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f + handleX;
        float centerY = getHeight() / 2f + handleY;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < TARGET_COLORS.length; i++) {
            paint.setColor(TARGET_COLORS[i]);
            canvas.drawCircle(targetX(i), targetY(i), dotRadius(), paint);
        }
        long pingTime = SystemClock.uptimeMillis() - pingStart;
        if (pingTime < PING_DURATION) {
            float fraction = pingTime / (float) PING_DURATION;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dotRadius() / 4);
            paint.setColor(Color.argb((int) (255 * (1 - fraction)), 255, 255, 255));
            canvas.drawCircle(centerX, centerY, dotRadius() * (1 + fraction * 2), paint);
            postInvalidateOnAnimation();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grabbed ? Color.LTGRAY : Color.WHITE);
        canvas.drawCircle(centerX, centerY, dotRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getWidth() / 2f;
        float y = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.hypot(x, y) > dotRadius() * 2) {
                    return false;
                }
                grabbed = true;
                if (listener != null) {
                    listener.onGrabbed(this, CENTER_HANDLE);
                    listener.onGrabbedStateChange(this, CENTER_HANDLE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleX = x;
                handleY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = -1;
                for (int i = 0; i < TARGET_COLORS.length; i++) {
                    if (Math.hypot(event.getX() - targetX(i), event.getY() - targetY(i)) < dotRadius() * 2) {
                        target = i;
                    }
                }
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    target = -1;
                }
                grabbed = false;
                if (target < 0) {
                    reset(true);
                }
                if (listener != null) {
                    listener.onGrabbedStateChange(this, NO_HANDLE);
                    if (target >= 0) {
                        listener.onTrigger(this, target);
                        // Called at once here, straight after onTrigger. The library's GlowPadView
                        // calls it only when its closing animation ends.
                        listener.onFinishFinalAnimation();
                    } else {
                        listener.onReleased(this, CENTER_HANDLE);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }
}
