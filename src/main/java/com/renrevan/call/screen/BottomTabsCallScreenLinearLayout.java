/*
 * A horizontal bar of five bottom tabs, with a drawable for each tab's unselected and selected
 * state, that passes clicks to a listener set by its host. On its first layout pass it sets a
 * flag, so later passes skip that branch.
 */
package com.renrevan.call.screen;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class BottomTabsCallScreenLinearLayout extends LinearLayout 
												implements View.OnClickListener
{
	
	ImageButton[] imageButtons= new ImageButton[5];
	boolean isOnLayoutCalled=false;
	int oldId=2;
	int[] notSelectedIds={R.drawable.contacts_icon,R.drawable.recent_calls_icon,R.drawable.phone_dialer_icon,R.drawable.contacts_icon
			,R.drawable.settings_icon};
	/**
	 * Read at the same index as notSelectedIds; the fifth entry is the same drawable in both
	 * arrays, so that tab looks the same whether or not it is selected.
	 */
	int[] selectedIds={R.drawable.contacts_selected_icon,R.drawable.recent_calls_selected_icon,R.drawable.phone_dialer_selected_icon,R.drawable.contacts_selected_icon
			,R.drawable.settings_icon};
	boolean[] isSelected={false,false,false,false,false};
	onBottomButtonClickListener listener;
	
	Context context;
	public BottomTabsCallScreenLinearLayout(Context context) {
		super(context);

	}

	public BottomTabsCallScreenLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public void setOnBottomButtonClickListener(onBottomButtonClickListener lis)
	{
		this.listener=lis;
	}
	public void setPopUp(Activity activity)
	{	
	}
	@Override
	public void onClick(View v) 
	{	
        
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The flag is never reset, so this block runs once per view instance.
		if(isOnLayoutCalled==false)
		{
			isOnLayoutCalled=true;
		
		}
	}

	
	
	

}
