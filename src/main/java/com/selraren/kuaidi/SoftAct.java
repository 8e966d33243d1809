/*
 * Shows three web pages (about, author, other) in a ViewFlipper switched by three header buttons.
 * currentIndex records which flipper child is showing. onClick uses it to pick showPrev or shoNext
 * so the flipper lands on the tapped page, then marks that button as selected. The author and
 * other pages run JavaScript and get Java objects registered under the name "demo", whose methods
 * start mail, browser, dialer or market intents.
 */
package com.selraren.kuaidi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ViewFlipper;

public class SoftAct extends Base {
	private Button mAbout, mAuthor, mOther;
	private ViewFlipper mFlipper;
	/**
	 * 0, 1 or 2 for the about, author and other page; starts at 0, matching the selected state
	 * that onCreate gives mAbout.
	 */
	private int currentIndex;
	private WebView mAboutWeb, mAuthorWeb, otherWeb;

	@Override
	public int getContentView() {

		return R.layout.softact;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAbout = (Button) findViewById(R.id.about);
		mAuthor = (Button) findViewById(R.id.author);
		mOther = (Button) findViewById(R.id.other);
		mAbout.setOnClickListener(this);
		mAuthor.setOnClickListener(this);
		mOther.setOnClickListener(this);
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mAbout.setBackgroundResource(R.drawable.btn_header_a);
		// The selected button is made unclickable so tapping the current tab does nothing; onClick
		// restores clickability when another tab is chosen.
		mAbout.setClickable(false);
		mAboutWeb = (WebView) findViewById(R.id.aboutweb);
		mAboutWeb.loadUrl("http://author-site.example/kuaidi/mobile/about.html");
		mAboutWeb.setWebChromeClient(new WebChromeClient() {

		});

		mAuthorWeb = (WebView) findViewById(R.id.authorweb);
		WebSettings wSet = mAuthorWeb.getSettings();
		// Scripts must be enabled for the page to call the methods of the object registered below.
		wSet.setJavaScriptEnabled(true);

		// Each public method of this object can be called from the page's scripts as
		// demo.methodName(), and each opens the matching app through an intent.
		mAuthorWeb.addJavascriptInterface(new Object() {
			public void sendEmail() {
				Uri uri = Uri.parse("mailto:contact@mail.example");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			}

			public void gotoSina() {
				Uri uri = Uri.parse("http://t.sina.com.cn/example_user");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}

			
			public void gotoTwitter() {
				Uri uri = Uri.parse("http://twitter.com/example_user");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}

			public void openPhone() {
				Uri uri = Uri.parse("tel:5550100");
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}

		}, "demo");
		// WebView加载web资源
		mAuthorWeb
				.loadUrl("https://author-site.example/kuaidi/mobile/author.html");
		// OtherWeb
		otherWeb = (WebView) findViewById(R.id.otherweb);

		WebSettings wSetOther = otherWeb.getSettings();
		wSetOther.setJavaScriptEnabled(true);

		otherWeb.addJavascriptInterface(new Object() {
			// The argument is used as a package name in a market search query built from it.
			public void download(String url) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("market://search?q=pname:" + url);
				intent.setData(uri);
				startActivity(intent);

			}

		}, "demo");
		otherWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view,
					int newProgress) {
				// Once loading reports 100 percent, the page's own hide function is invoked with
				// the argument kuaidi through a javascript: URL.
				if (newProgress >= 100)
					otherWeb.loadUrl("javascript:hide(\"kuaidi\")");
			};
		});
		otherWeb.loadUrl("https://author-site.example/main/other.html");
	}

	public void onClick(View v) {
		if (v == mAbout) {
			// Going from page 2 to page 0 uses shoNext, relying on the flipper wrapping from its
			// last child back to the first; likewise page 0 to page 2 uses showPrev.
			switch (currentIndex) {
			case 0:
				break;
			case 1:
				showPrev();
				break;
			case 2:
				shoNext();
				break;
			}
			mAbout.setBackgroundResource(R.drawable.btn_header_a);
			mAuthor.setBackgroundResource(R.drawable.alpha);
			mOther.setBackgroundResource(R.drawable.alpha);
			mAbout.setClickable(false);
			mAuthor.setClickable(true);
			mOther.setClickable(true);
			currentIndex = 0;

		} else if (v == mAuthor) {
			switch (currentIndex) {
			case 0:
				shoNext();
				break;
			case 1:
				break;
			case 2:
				showPrev();
				break;
			}
			mAbout.setBackgroundResource(R.drawable.alpha);
			mAuthor.setBackgroundResource(R.drawable.btn_header_a);
			mOther.setBackgroundResource(R.drawable.alpha);
			mAbout.setClickable(true);
			mAuthor.setClickable(false);
			mOther.setClickable(true);
			currentIndex = 1;

		} else if (v == mOther) {
			switch (currentIndex) {
			case 0:
				showPrev();
				break;
			case 1:
				shoNext();
				break;
			case 2:
				break;
			}

			mAbout.setBackgroundResource(R.drawable.alpha);
			mAuthor.setBackgroundResource(R.drawable.alpha);
			mOther.setBackgroundResource(R.drawable.btn_header_a);
			mAbout.setClickable(true);
			mAuthor.setClickable(true);
			mOther.setClickable(false);
			currentIndex = 2;
		}
		// Every click, including one on a tab button, also reaches the base class handler after
		// the tab state has been updated.
		super.onClick(v);
	}

	/**
	 * The incoming page slides in from the left and the outgoing one leaves to the right, the
	 * reverse of the animations shoNext uses.
	 */
	private void showPrev() {
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		mFlipper.showPrevious();
	}

	private void shoNext() {

		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		mFlipper.showNext();
	}
}
