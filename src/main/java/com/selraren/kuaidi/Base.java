/*
 * Common base for the app's screens. It inflates the layout named by the subclass through
 * getContentView, appends an ad view to it, wires the close button and sets the result as the
 * content view. Subclasses must call super.onCreate before their own findViewById calls, since the
 * views exist only after this step. onResume and onPause report to MobclickAgent, and both the
 * back key and the close button finish the screen.
 */
package com.selraren.kuaidi;

import android.app.ActivityGroup;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mobclick.android.MobclickAgent;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public abstract class Base extends ActivityGroup implements View.OnClickListener {

	static{
		// Runs once when the class loads, before any screen is created, so the ad library is set
		// up before the first AdView is built.
		AdManager.init("YOUR_AD_APP_ID", "YOUR_AD_APP_SECRET", 20, false,"1.0");
	}
	
	protected Button mClose;

	private AdView adView;
		
	private int height;
	
	private int adh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
				
		ViewGroup base = (ViewGroup) LayoutInflater.from(this).inflate(getContentView(), null);
		
		height = this.getWindowManager().getDefaultDisplay().getHeight();
		adView = new AdView(this,Color.GRAY,Color.WHITE,0);
        // The top padding pushes the ad content to the bottom of the screen. On an 800-pixel-high
        // display at density 1.5, adh is 71 × 1.5 = 106.5, truncated to 106, so the padding is 694
        // pixels.
        adh = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 71, getResources().getDisplayMetrics());
		adView.setPadding(0, height-adh, 0, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
		base.addView(adView,params);
				  
		// Every layout returned by getContentView must contain a Button with id exit, or this call
		// fails on a null reference.
		mClose = (Button) base.findViewById(R.id.exit);
		mClose.setOnClickListener(this);
		
		setContentView(base);
	}

	/**
	 * Subclasses pass the clicks they do not handle to this method, so the close button still
	 * finishes their screen.
	 */
	@Override
	public void onClick(View v) {
		if ( v == mClose) {
			finish();
		}
	}
	
	public abstract int getContentView();
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Back finishes the screen, and false is returned for every key, back included.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	finish();
        }
        return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);   		
	}

}
