/*
 * A bottom navigation bar of six image buttons, five of them wrapped in ripple views, which
 * reports tab presses to a registered listener and keeps one tab highlighted. onLayout does a
 * one-time setup: it looks up the children, routes their clicks to onClick and highlights the
 * fourth tab. onClick turns a view id into a tab index and notifies the listener. For ordinary
 * tabs it then swaps the drawables so only the chosen tab shows its selected icon. The sixth
 * button opens a settings popup menu instead.
 */
package com.renrevan.call.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.andexert.library.RippleView;

public class BottomTabsLinearLayout extends LinearLayout 
												implements View.OnClickListener
{
	
	/**
	 * Slots are filled in onLayout. The fifth button has no ripple view, so rippleViews[4] is left
	 * empty.
	 */
	ImageButton[] imageButtons= new ImageButton[6];
	RippleView[] rippleViews=new RippleView[6];
	boolean isOnLayoutCalled=false;
	/**
	 * Index of the highlighted tab; it starts at 3 to match the highlight applied in onLayout.
	 */
	int oldId=3;
	int[] notSelectedIds={R.drawable.back_icon,R.drawable.contacts_icon,R.drawable.recent_calls_icon,R.drawable.phone_dialer_icon,R.drawable.next_icon,R.drawable.settings_icon};
	int[] selectedIds={R.drawable.back_icon,R.drawable.contacts_selected_icon,R.drawable.recent_calls_selected_icon,R.drawable.phone_dialer_selected_icon,R.drawable.contacts_selected_icon,R.drawable.settings_icon};
	boolean[] isSelected={false,false,false,false,false,false};
	onBottomButtonClickListener listener;
	
	Context context;
	public BottomTabsLinearLayout(Context context) {
		super(context);

	}

	public BottomTabsLinearLayout(Context context, AttributeSet attrs) {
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
        // An id that matches no case leaves cuId at 3, so the click is treated as the fourth tab.
        int cuId=3;
        switch(v.getId())
        {
        	case R.id.bottomTabsButton1:case R.id.bottomRipple1:
        		cuId=0;break;
        	case R.id.bottomTabsButton2:case R.id.bottomRipple2:
        		cuId=1;break;
        	case R.id.bottomTabsButton3:case R.id.bottomRipple3:
        		cuId=2;break;
        	case R.id.bottomTabsButton4:case R.id.bottomRipple4:
        		cuId=3;break;
        	case R.id.bottomTabsButton5:
        				cuId=4;break;
        	case R.id.bottomTabsButton6:case R.id.bottomRipple6:
        		cuId=5;break;
        
        }
        // Pressing the tab that is already selected does nothing, and index 5 (settings) is
        // ignored here because its button has its own popup listener.
        if(cuId!=oldId && cuId!=5)
        {	
        	if(listener!=null)
        	listener.onBottomButtonClick(cuId);
        		
        	// Index 4 (next) notifies the listener but leaves oldId and the highlight alone, so it
        	// can fire on every press.
        	if(cuId!=4)
        	{
		        	oldId=cuId;
		        	// For example, with cuId 1 only isSelected[1] becomes true, and that button
		        	// gets selectedIds[1] while the other five get their notSelectedIds drawables.
		        	for(int i=0;i<6;i++)
		        	{
		        		if(i!=cuId)
		        		{	
		        			isSelected[i]=false;	
		        		}
		        		else
		        		{	
		        			isSelected[i]=true;
		        		}
		        		
		        		if(isSelected[i])
		        			imageButtons[i].setImageResource(selectedIds[i]);
		        		else
		        			imageButtons[i].setImageResource(notSelectedIds[i]);
		        	}
        	}
        }
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Lookups wait until the first layout, when the inflated children can be found; the flag
		// stops the listeners from being set up again on later passes.
		if(isOnLayoutCalled==false)
		{
			isOnLayoutCalled=true;
			imageButtons[0]=(ImageButton) findViewById(R.id.bottomTabsButton1);
			imageButtons[1]=(ImageButton) findViewById(R.id.bottomTabsButton2);
			imageButtons[2]=(ImageButton) findViewById(R.id.bottomTabsButton3);
			imageButtons[3]=(ImageButton) findViewById(R.id.bottomTabsButton4);
			imageButtons[4]=(ImageButton) findViewById(R.id.bottomTabsButton5);
			imageButtons[5]=(ImageButton) findViewById(R.id.bottomTabsButton6);
			
			rippleViews[0]=(RippleView) findViewById(R.id.bottomRipple1);
			rippleViews[1]=(RippleView) findViewById(R.id.bottomRipple2);
			rippleViews[2]=(RippleView) findViewById(R.id.bottomRipple3);
			rippleViews[3]=(RippleView) findViewById(R.id.bottomRipple4);
			rippleViews[5]=(RippleView) findViewById(R.id.bottomRipple6);
			
			imageButtons[0].setOnClickListener(this);
			imageButtons[1].setOnClickListener(this);
			imageButtons[2].setOnClickListener(this);
			imageButtons[3].setOnClickListener(this);
			imageButtons[4].setOnClickListener(this);
			imageButtons[5].setOnClickListener(this);
			
			rippleViews[0].setOnClickListener(this);
			rippleViews[1].setOnClickListener(this);
			rippleViews[2].setOnClickListener(this);
			rippleViews[3].setOnClickListener(this);
			rippleViews[5].setOnClickListener(this);
			
			isSelected[3]=true;
			imageButtons[3].setImageResource(selectedIds[3]);
			// This replaces the listener set on the sixth button above, so its clicks open the
			// popup and never reach onClick. Its ripple view still reaches onClick, which ignores
			// index 5.
			imageButtons[5].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					 // The popup is anchored to the settingPopUpLayout child and uses the context
					 // stored by the two-argument constructor.
					 PopupMenu popup = new PopupMenu(context, (LinearLayout) findViewById(R.id.settingPopUpLayout));
			            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			                public boolean onMenuItemClick(MenuItem item) {
			                    switch (item.getItemId()) {
			                    
			                    case R.id.newContactMenu:
									// An insert action with the contact directory type opens the
									// system's new-contact editor.
									Intent intent = new  Intent(android.content.Intent.ACTION_INSERT);
									intent.setType("vnd.android.cursor.dir/contact");
									context.startActivity (intent);
									break;
			                   
			                    case R.id.rateMenu:
			                    	// The market: scheme opens a store app. If no app handles it,
			                    	// ActivityNotFoundException is caught and the same page is
			                    	// opened as a web address.
			                    	Uri uri = Uri.parse("market://details?id=" +context.getPackageName() );
			                    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			                    
			                    	try {
			                    		context.startActivity(goToMarket);
			                    	} catch (ActivityNotFoundException e) {
			                    		context.startActivity(new Intent(Intent.ACTION_VIEW, 
			                    			Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
			                    		}
							
			                    
			                    break;
			                    }
			                    // Returns false for every item, including the ones handled above.
			                    return false;
			                }
			            });
			            popup.inflate(R.menu.settings_menu);
			            popup.show();
				}
			});
		}
	}
}
