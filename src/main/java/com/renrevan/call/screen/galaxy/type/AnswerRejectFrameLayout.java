/*
 * Turns a press on the answer or reject control into a swipe-to-confirm gesture for the incoming
 * call screen. One touch listener is attached to the view itself and picks its branch by the
 * view's id, so the same class serves as either the answer area or the reject area. Each event
 * measures the finger's distance from the circle image's center and fades the circle by that
 * distance. Once the fade would drop below zero, the listener reports answered or rejected and
 * ignores later touches. Press, release and outcome are all reported through OnCallClickListener.
 */
package com.renrevan.call.screen.galaxy.type;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrevan.call.screen.OnCallClickListener;
import com.renrevan.call.screen.R;

public class AnswerRejectFrameLayout extends FrameLayout {

	/**
	 * Pixel size read from the answer_reject_size dimension; the fade reaches zero at 1.2 times
	 * this distance.
	 */
	int circleSize;
	OnCallClickListener mOnCallClickListener = null;
	boolean isWeakAnswerCircleShown = false;
	/**
	 * Set after an answer or reject fires. Each instance keeps its own flag, and once it is set
	 * every touch is passed on unhandled.
	 */
	boolean isAnswered = false;
	Context context;
	
	public AnswerRejectFrameLayout(Context context) {
		super(context);
		
		setOnTouchListener(onTouchListener);		
		circleSize = (int) getResources().getDimension(R.dimen.answer_reject_size);
		
	}

	public AnswerRejectFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(onTouchListener);
		this.context = context;
		
		circleSize = (int) getResources().getDimension(R.dimen.answer_reject_size);
	}
	
	/**
	 * May be left unset, because every callback is null-checked.
	 */
	public void setOnCallClickListener(OnCallClickListener onCallClickListener) {
		this.mOnCallClickListener = onCallClickListener;
	}
	
	
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	
	    	if(isAnswered)
	    		return false;
	    	
	    	float x = event.getX();
	    	float y = event.getY();
	    	
	    	if(v.getId() == R.id.answerFrameLayout){
	    		
	    		if (event.getAction() == MotionEvent.ACTION_DOWN)
	    			if(mOnCallClickListener!=null)
	    				mOnCallClickListener.onAnswerClick();
	    		
	    		
	    		ImageView answerCircle = (ImageView) v.findViewById(R.id.answerCircleImage);
	    		
	    		float circleCenterX =  answerCircle.getX()+answerCircle.getWidth()/2;
	    		float circleCenterY =  answerCircle.getY()+answerCircle.getHeight()/2;

	    		// Straight-line distance in pixels from the touch to the circle's center; a touch
	    		// 30 and 40 px away gives 50.
	    		float distance = (float) (Math.sqrt( (x-circleCenterX)*(x-circleCenterX) + (y-circleCenterY)*(y-circleCenterY))); 
	    		
	    		if(!isWeakAnswerCircleShown)
	    		{
		    		isWeakAnswerCircleShown = true;		    		
	    		}
	    			    		
		    	if(event.getAction() != MotionEvent.ACTION_UP){

		    		// circle fades as the finger moves away; answered once it is fully faded
		    		answerCircle.setAlpha(1-(distance/(circleSize*1.2f)));
		    		
		    		// With circleSize 100 the limit is 120 px: at 60 px the alpha is 0.5, and past
		    		// 120 px it goes negative and the call is answered. This fires only once,
		    		// since isAnswered stops later events.
		    		if(1-(distance/(circleSize*1.2f)) < 0){
		    			
		    			if(mOnCallClickListener!=null)
		    				mOnCallClickListener.onAnswered();
		    			
		    			isAnswered = true;
		    		}				    		
		    		
		    	}else{
		    			    			    			    		
		    		if(mOnCallClickListener!=null)
		    			mOnCallClickListener.onAnswerUp();
		    		
		    		// Lifting the finger before the limit restores the circle to full opacity.
		    		answerCircle.setAlpha(1f);	
		    		
		    	}
		    	    		
	    	}
	    		
	    	
	    	if(v.getId() == R.id.rejectFrameLayout){
	    		
	    		
	    		if (event.getAction() == MotionEvent.ACTION_DOWN)
	    			if(mOnCallClickListener!=null)
	    				mOnCallClickListener.onRejectClick();
	    		
	    		
	    		ImageView rejectCircle = (ImageView) v.findViewById(R.id.rejectCircleImage);
	    		
	    		float circleCenterX =  rejectCircle.getX()+rejectCircle.getWidth()/2;
	    		float circleCenterY =  rejectCircle.getY()+rejectCircle.getHeight()/2;

	    		float distance = (float) ( Math.sqrt( (x-circleCenterX)*(x-circleCenterX) + (y-circleCenterY)*(y-circleCenterY))); 
		    		
		    	if(event.getAction() != MotionEvent.ACTION_UP){

		    		rejectCircle.setAlpha(1-(distance/(circleSize*1.2f)));
		    		
		    		if(1-(distance/(circleSize*1.2f)) < 0){
		    			
		    			if(mOnCallClickListener!=null)
		    				mOnCallClickListener.onRejected();
		    			
		    			isAnswered = true;
		    		}
		    		
		    		
		    		
		    	}else{
		    		
		    		rejectCircle.setAlpha(1f);	
		    	
		    		if(mOnCallClickListener!=null)
		    			mOnCallClickListener.onRejectUp();
		    		
		    	}
		    	    		
	    	}
	    		
	    			    		
	    
	    	// Consuming the event keeps ACTION_MOVE and ACTION_UP arriving for the same gesture.
	    	return true;
	    }
    
    };



}
