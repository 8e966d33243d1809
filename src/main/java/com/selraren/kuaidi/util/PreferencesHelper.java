/*
 * Typed getters and setters over one private SharedPreferences file, with each setting stored
 * under its own fixed key and a default used until that key is first written. Every setter starts
 * a new editor and commits it synchronously, so the value is saved by the time the setter returns.
 * The editor field only holds the last editor used.
 */
package com.selraren.kuaidi.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
	public static final String EYOUDI = "eyoudi";
	public static final String KUAIDI100 = "kuaidi100";
	
	/**
	 * Changing this name or any key string below makes previously saved values unreachable, and
	 * reads then fall back to their defaults.
	 */
	private final String PREFERENCES_NAME = "kuaidi";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public PreferencesHelper(Activity act) {
		this.preferences = act.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	public String getApiType(){
		// Returns EYOUDI until setApiType stores something else; any string is accepted.
		return this.preferences.getString("api", EYOUDI);
	}
	
	public void setApiType(String api){
		editor = this.preferences.edit();
		editor.putString("api", api);
		editor.commit();
	}
	public boolean isRememberPW(){
		// The key is spelled remerberpw, and readers and writers must use that exact text.
		return this.preferences.getBoolean("remerberpw", false);
	}
	public void setRememberPW(boolean re){
		editor = this.preferences.edit();
		editor.putBoolean("remerberpw", re);
		editor.commit();
	}
	
	public String getTaobaoId(){
		// An empty string means no id has been saved.
		return this.preferences.getString("taobaoid", "");
	}
	
	public void setTaobaoId(String id){
		editor = this.preferences.edit();
		editor.putString("taobaoid", id);
		editor.commit();
	}
	
	public String getTaobaoPW(){
		return this.preferences.getString("taobaopw", "");
	}
	
	public void setTaobaoPW(String pw){
		editor = this.preferences.edit();
		editor.putString("taobaopw", pw);
		editor.commit();
	}
	
	public String getApiKey(){
		return this.preferences.getString("apikey", "");
	}
	
	public void setApiKey(String pw){
		editor = this.preferences.edit();
		editor.putString("apikey", pw);
		editor.commit();
	}
	
	public boolean isFirstStart(){
		// True until setFirstStart stores false.
		return this.preferences.getBoolean("first", true);
	}
	
	public void setFirstStart(boolean first){
		editor = this.preferences.edit();
		editor.putBoolean("first", first);
		editor.commit();
	}
	
	public boolean isAutoUpdate(){
		return this.preferences.getBoolean("autoupdate", true);
	}
	
	public void setAutoUpdate(boolean first){
		editor = this.preferences.edit();
		editor.putBoolean("autoupdate", first);
		editor.commit();
	}
	
	public boolean isShowIcon(){
		return this.preferences.getBoolean("showicon", true);
	}
	
	public void setShowIcon(boolean first){
		editor = this.preferences.edit();
		editor.putBoolean("showicon", first);
		editor.commit();
	}
	
	public boolean isDescDetail(){
		return this.preferences.getBoolean("desc", true);
	}
	
	public void setDescDetail(boolean first){
		editor = this.preferences.edit();
		editor.putBoolean("desc", first);
		editor.commit();
	}
	
	public int getTaobaoShow(){
		// Defaults to 100 when nothing has been stored.
		return this.preferences.getInt("taobaoshow", 100);
	}
	
	public void settaobaoShow(int count){
		editor = this.preferences.edit();
		editor.putInt("taobaoshow", count);
		editor.commit();
	}
	
	public boolean isAddThenView(){
		return this.preferences.getBoolean("addthenview", true);
	}
	
	public void setAddThenView(boolean first){
		editor = this.preferences.edit();
		editor.putBoolean("addthenview", first);
		editor.commit();
	}
	
	public int getLastComId(){
		// Returns 0 when no value has been stored.
		return this.preferences.getInt("lastcom", 0);
	}
	
	public void setLastComId(int count){
		editor = this.preferences.edit();
		editor.putInt("lastcom", count);
		editor.commit();
	}
}
