/*
 * Startup screen that fetches an API key before the app can continue. GetApiKeyTask downloads the
 * text at KDapp.getApikeyURL on a background thread and pulls out the first "key" value with a
 * regex. It stores that value in the static KDapp.apikey and through PreferencesHelper. On success
 * onPostExecute opens Home and finishes this screen; on failure it shows a dialog whose confirm
 * button closes it.
 */
package com.selraren.kuaidi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.selraren.kuaidi.app.KDapp;
import com.selraren.kuaidi.ui.InfoDialog;
import com.selraren.kuaidi.ui.OnInfoDialogSubmitListener;
import com.selraren.kuaidi.util.PreferencesHelper;
import com.selraren.kuaidi.util.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/****
 * 开始的启动类
 * 
 */
public class Start extends Activity {

	private PreferencesHelper mPre;
	private InfoDialog mInfo;
	private GetApiKeyTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		
		mInfo = new InfoDialog(this);
		
		// mPre must exist before getApiKey starts the task, because the background thread saves
		// the key through it.
		mPre = new PreferencesHelper(this);		
		getApiKey();
	}
	/***
	 * 请求apikey
	 */
	private void getApiKey(){
		task = new GetApiKeyTask();
		task.execute();		
	}
	/**
	 * Returns true only when a key was found and stored; onPostExecute branches on that value on
	 * the UI thread.
	 */
	class GetApiKeyTask extends AsyncTask<Void, Void, Boolean>{
		
		@Override
		protected Boolean doInBackground(Void... params) {
						
			HttpURLConnection  httpConnection = null;
			try{
				URL url = new URL(KDapp.getApikeyURL);
				httpConnection= (HttpURLConnection)url.openConnection();
				// Both headers are set before getInputStream, which sends the request; headers
				// added after that point would not be sent.
				httpConnection.setRequestProperty("Host", "eyoudi.com");
				httpConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13");

				String txt = Utils.convertStreamToString(httpConnection.getInputStream());
				// For a body containing "key":"ab12" the group captures ab12; the value stops at
				// the next double quote, and only the first match is used.
				String regex = "\"key\":\"([^\"]+)\"";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(txt); 
				if (matcher.find()){
					String apikey = matcher.toMatchResult().group(1);
					Log.v("TAG","apikey received");
					KDapp.apikey = apikey;
					mPre.setApiKey(apikey);
					return true;
				}else{
					return false;
				}
				
			}catch (Exception e) {
				return false;
			} finally{
			      httpConnection.disconnect();
			}			
		} 
		 
		@Override
		protected void onPostExecute(Boolean result) {
			if (result){
				Intent intent = new Intent(Start.this,Home.class);
				startActivity(intent);
				finish();
				
			}else{
				mInfo.Create("初始化失败,退出重试.", new OnInfoDialogSubmitListener() {
					
					@Override
					public void OnSubmitClick(boolean checkbox) {
						finish();
					}
					
					@Override
					public void OnCancelClick(boolean checkbox) {
						
					}
				}, true);
			}
			
			
			super.onPostExecute(result);
		}
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes the start screen at once and cancels a key request still running, so that
		// neither Home nor the failure dialog follows.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			task.cancel(true);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
