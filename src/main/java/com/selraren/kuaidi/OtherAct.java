/*
 * Settings screen that loads four checkbox preferences and a list-size choice from
 * PreferencesHelper, lets the user edit them, and writes them back only when the submit button is
 * pressed. A ViewFlipper switches between the settings page and a second page that holds a
 * WebView. The two header buttons act as tabs: each one disables itself and enables the other, so
 * the flipper moves one step at a time. Every click is also passed on to Base.onClick.
 */
package com.selraren.kuaidi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selraren.kuaidi.util.PreferencesHelper;

public class OtherAct extends Base{

	@Override
	public int getContentView() {
		return R.layout.otheract;
	}
	private CheckBox autoUdate,showIcon,descDetail,addThenView;
	private PreferencesHelper mPre;
	private Button mSubmit,mSetting,mBuy;
	private ViewFlipper mFlipper;
	private WebView mBuyWeb;
	private Spinner taobaoCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		autoUdate=(CheckBox)findViewById(R.id.autoupdate);
		showIcon=(CheckBox)findViewById(R.id.showicon);
		descDetail=(CheckBox)findViewById(R.id.descdetail);
		addThenView=(CheckBox)findViewById(R.id.addThenView);
		taobaoCount=(Spinner)findViewById(R.id.taobao_num);
		// The spinner entries are the multiples of 50 from 50 to 200. Their order must match the
		// arithmetic in onItemSelected and in the setSelection call below.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapter.add("50");
		adapter.add("100");
		adapter.add("150");
		adapter.add("200");
		taobaoCount.setAdapter(adapter);
		taobaoCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Maps a spinner position back to a size: position 2 gives 50+2*50 = 150. The
				// value stays in count until submit saves it.
				count=50+position*50;
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
		mSubmit=(Button)findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
		mPre=new PreferencesHelper(this);
		autoUdate.setChecked(mPre.isAutoUpdate());
		showIcon.setChecked(mPre.isShowIcon());
		descDetail.setChecked(mPre.isDescDetail());
		addThenView.setChecked(mPre.isAddThenView());

		// This is the inverse of the mapping in onItemSelected: a stored 150 gives 150/50-1 = 2,
		// which selects the "150" entry.
		taobaoCount.setSelection(mPre.getTaobaoShow()/50-1);
		
		mFlipper=(ViewFlipper)findViewById(R.id.flipper);
		mSetting=(Button)findViewById(R.id.setting);
		mBuy=(Button)findViewById(R.id.buypro);
		mSetting.setOnClickListener(this);
		// The setting tab starts non-clickable and the buy tab clickable, so the first flip must
		// go through showNext. After that the clickable flags alternate, which keeps the flipper
		// moving back and forth between two adjacent children.
		mSetting.setClickable(false);
		mBuy.setOnClickListener(this);
		mBuyWeb=(WebView)findViewById(R.id.buyweb);
		WebSettings wSet=mBuyWeb.getSettings();
		// JavaScript is enabled so the loaded page can call the object registered under the name
		// "demo". Its one method opens a fixed item page through ACTION_VIEW in whatever app
		// handles the link.
		wSet.setJavaScriptEnabled(true);
		mBuyWeb.addJavascriptInterface(new Object(){
			public void taobaoget() {
				Uri uri = Uri.parse("http://item.taobao.com/auction/item_detail.htm?item_num_id=9150830837");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		}, "demo");
		mBuyWeb.loadUrl("https://shop.example/mobile/buy.html");
	}
	/**
	 * Holds the list size chosen in the spinner; it is written to preferences only on submit.
	 */
	private int count;
	@Override
	public void onClick(View v) {
		// All five values are saved together here; changing a checkbox or the spinner persists
		// nothing by itself.
		if(v==mSubmit){
			mPre.setAutoUpdate(autoUdate.isChecked());
			mPre.setShowIcon(showIcon.isChecked());
			mPre.setDescDetail(descDetail.isChecked());
			mPre.setAddThenView(addThenView.isChecked());
			mPre.settaobaoShow(count);
			Toast.makeText(getApplicationContext(), "设置修改成功", Toast.LENGTH_SHORT).show();
		}else if(v==mSetting){
			showPrev();
			
			mSetting.setClickable(false);
			mSetting.setBackgroundResource(R.drawable.btn_header_a);
			mBuy.setBackgroundResource(R.drawable.alpha);
			mBuy.setClickable(true);
		}else if(v==mBuy){
			showNext();
			mSetting.setClickable(true);
			mBuy.setClickable(false);
			mBuy.setBackgroundResource(R.drawable.btn_header_a);
			mSetting.setBackgroundResource(R.drawable.alpha);
		}
		// Runs for every click, including the three handled above, so Base sees them as well.
		super.onClick(v);
	}
	private void showPrev(){
		// Previous and next use mirrored slide animations, so the two pages enter and leave from
		// opposite sides.
		mFlipper.setInAnimation( AnimationUtils.loadAnimation(this, R.anim.push_left_in) );
		mFlipper.setOutAnimation( AnimationUtils.loadAnimation(this, R.anim.push_right_out) );
		mFlipper.showPrevious();
	}
	private void showNext(){
		mFlipper.setInAnimation( AnimationUtils.loadAnimation(this, R.anim.push_right_in) );
		mFlipper.setOutAnimation( AnimationUtils.loadAnimation(this, R.anim.push_left_out) );
		mFlipper.showNext();
	}
}
