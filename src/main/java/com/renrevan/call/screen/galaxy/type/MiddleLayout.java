/*
 * Shows a looping call animation centered above a bottom area of fixed height. On its first layout
 * the view shrinks itself by the bottom_layout_height dimension, adds a square image at 70% of the
 * remaining height and starts a background thread. That thread sends a frame index every 500 ms to
 * a Handler, which swaps the image on the handler's own thread. Detaching from the window
 * interrupts the thread, which then exits.
 */
package com.renrevan.call.screen.galaxy.type;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrevan.call.screen.R;

public class MiddleLayout extends LinearLayout {

	Context context;

	/**
	 * Animation frames, indexed by the message's what value from 0 to 4.
	 */
	int[] imgID = {R.drawable.call1, R.drawable.call2, R.drawable.call3, R.drawable.call4, R.drawable.call5};
	
	public ImageView callImage;
	
	int currentImgId = 0;
	
	/**
	 * Cycles the frames while this view is attached; onDetachedFromWindow interrupts it.
	 */
	Thread frameCycle;
	
	public MiddleLayout(Context context) {
		super(context);
		this.context = context;
	}

	public MiddleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// Runs on the looper the Handler bound to when the view was constructed, so the image
			// changes there and not on the background thread.
			callImage.setImageResource(imgID[msg.what]);			
			
			return false;
		}
	}) ;
	
	boolean isCallImageVisible = true;
	
	/**
	 * Can be called before the first layout; the flag then hides the image as soon as it is
	 * created.
	 */
	public void setInvisibleCallImage(){
		if(callImage != null)
			callImage.setVisibility(View.GONE);
		isCallImageVisible = false;
	}
	
	boolean isLayoutCalled = false;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		super.onLayout(changed, l, t, r, b);
		
		// Runs only once, and without the flag the image and thread would be added again. A layout
		// request made during layout is not applied, so another layout is posted below.
		if(!isLayoutCalled)
		{
			isLayoutCalled = true;
			
			int bottomLayoutHeight = (int) getResources().getDimension(R.dimen.bottom_layout_height);
			// For example, a 1000 px tall view with a 300 px bottom dimension leaves 700 px, which
			// gives an image 490 px square.
			int thisLayoutHeight = getHeight() - bottomLayoutHeight;
			
			this.setLayoutParams(new LinearLayout.LayoutParams(getWidth(), thisLayoutHeight ));
			this.setGravity(Gravity.CENTER);
			
			callImage = new ImageView(this.context);
			callImage.setImageResource(R.drawable.call1);
			this.addView(callImage, (int)(thisLayoutHeight*0.7), (int)(thisLayoutHeight*0.7));
			
			if(!isCallImageVisible)
				callImage.setVisibility(View.GONE);
			
			post(new Runnable() {
				
				@Override
				public void run() {
					requestLayout();
				}
			});
			
				// cycles the call animation frames every 500 ms
				frameCycle = new Thread(new Runnable() {
					
					@Override
					public void run() {
						while (true) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								return;
							}
							
							currentImgId++;
							
							// The counter keeps rising and modulo 5 wraps it, so a count of 7
							// gives 2 and shows call3.
							handler.sendEmptyMessage(currentImgId%5);
						}						
					}
				});
				frameCycle.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(frameCycle != null)
			frameCycle.interrupt();
	}

}
