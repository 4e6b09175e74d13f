/*
 * Draws one dial pad key and reports its key string to an OnNumberClickListener the moment it is
 * pressed, not on release. The touch listener tints the key on ACTION_DOWN and sets it back to
 * white on any later event that is not a move. On short taps it keeps the tint for roughly 100 ms
 * by sleeping on a helper thread and posting the reset back to the view. getKeyNumber maps the
 * view's id to an index into numbers.
 */
package com.renrevan.call.screen;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class NumberLayout extends LinearLayout {

    /**
     * Set by MainActivity through setOnNumberClickListener; while it is null, presses only change
     * the color.
     */
    OnNumberClickListener listener;
    Context context;
    public NumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);

        this.context=context;
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                // Move events are ignored, so sliding a finger neither repeats the key nor resets
                // the color.
                if (event.getAction()!= MotionEvent.ACTION_MOVE) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN ) {
                        downTime=System.currentTimeMillis();
                        if (listener != null) {
                            // Reported on touch-down, so each press adds exactly one character no
                            // matter how long the key is held.
                            listener.onClick(numbers[getKeyNumber()]);
                        }

                        v.setBackgroundColor(NumberLayout.this.context.getResources().getColor(R.color.key_pressed));
                    } else {

                        // Keep the pressed color visible for at least 100 ms on short taps
                        if (System.currentTimeMillis() - downTime < 100) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        // Sleeps for the rest of the 100 ms window, e.g. a release
                                        // 30 ms after the press sleeps 70 ms; if the window has
                                        // already run out, it sleeps 10 ms.
                                        Thread.sleep((100 - (int) (System.currentTimeMillis() - downTime)) > 0 ? (100 - (int) (System.currentTimeMillis() - downTime)) : 10);
                                    } catch (InterruptedException e) {
                                    }

                                    // post moves the color reset back onto the view's UI thread,
                                    // since the helper thread must not touch views.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            v.setBackgroundColor(Color.WHITE);
                                        }
                                    });
                                }
                            }).start();
                        }else {
                            v.setBackgroundColor(NumberLayout.this.context.getResources().getColor(R.color.white));
                        }
                    }
                }

                // Consumes every event so this view receives the whole gesture.
                return true;
            }
        });

    }

    /**
     * Time of the last ACTION_DOWN in milliseconds, compared against on release.
     */
    double downTime;
    public NumberLayout(Context context) {
        super(context);

    }

    public void setOnNumberClickListener(OnNumberClickListener listener){
        this.listener=listener;
    }

    /**
     * Turns this view's id into an index into numbers, in the same order as MainActivity's key id
     * array; any id not listed falls back to 0, the "1" key.
     */
    public int getKeyNumber(){
        int id=getId();
        int keyIndex=0;
        switch (id){
            case R.id.number1:
                keyIndex=0;
                break;

            case R.id.number2:
                keyIndex=1;
                break;

            case R.id.number3:
                keyIndex=2;
                break;

            case R.id.number4:
                keyIndex=3;
                break;

            case R.id.number5:
                keyIndex=4;
                break;

            case R.id.number6:
                keyIndex=5;
                break;

            case R.id.number7:
                keyIndex=6;
                break;

            case R.id.number8:
                keyIndex=7;
                break;

            case R.id.number9:
                keyIndex=8;
                break;

            case R.id.numberStar:
                keyIndex=9;
                break;

            case R.id.number0:
                keyIndex=10;
                break;

            case R.id.numberHash:
                keyIndex=11;
                break;
        }

        return keyIndex;
    }

    public static String[] numbers={"1","2","3","4","5","6","7","8","9","*","0","#"};
    public static String[] numbersText={"","ABC","DEF","GHI","JKL","MNO","PQRS","TUV","WXYZ",",","+",";"};

}
