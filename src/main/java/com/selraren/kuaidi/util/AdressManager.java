/*
 * Reads address records by province from a prebuilt SQLite file, which ships as a raw resource and
 * is copied into the app's data directory the first time it is opened. A single shared instance is
 * kept, bound to the first Context passed to getInstance. The list insert and the province query
 * open the database themselves and close it when done, while the single-record add expects the
 * database to be open already.
 */
package com.selraren.kuaidi.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.selraren.kuaidi.R;
import com.selraren.kuaidi.model.Adress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用来操作地址表的类
 * 包括按省份查找记录
 * 批量插入记录
 *
 */
public class AdressManager {
	public static final String PACKAGE_NAME = "com.selraren.kuaidi";
	/**
	 * For example, a data directory of "/data" gives "/data/data/com.selraren.kuaidi".
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;
	public static final String DB_NAME = "adress.db";
	public static final String DATABASE_TABLE = "adress";
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PROVIN = "provinceid";
	public static final String KEY_CITY = "cityid";
    private final Context context;
    private SQLiteDatabase db;

    public AdressManager(Context _context) {
    	this.context = _context;
    }

    private static AdressManager instance;
    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static AdressManager getInstance(Context context) {
    	if (instance==null){
    		instance = new AdressManager(context);
    	}
		return instance;
    }
    
    public void open() throws SQLiteException {
    	try {
    		// On a SQLiteException, db keeps its earlier value; if the copy fails, initData
    		// returns null and db becomes null.
    		db = initData();
    	} catch (SQLiteException ex) {
    		
    	} catch (FileNotFoundException e) {
		}
    }

    public void close() {
          db.close();
    }
    
    public void add(List<Adress> adresses){
    	open();
    	for (Adress ad:adresses){
    		add(ad);
    	}
    	close();
    }
    
    public void add(Adress adresse) {
    	ContentValues values = new ContentValues();
    	// 赋值
    	values.put(KEY_NAME, adresse.getName());
    	values.put(KEY_PROVIN, adresse.getProvinId());
    	values.put(KEY_CITY, adresse.getCityId());
    	// 插入新值
    	db.insert(DATABASE_TABLE, null, values);
    }
    
    public List<Adress> getAll(int provinId) {
    	open();
        // Selects distinct rows whose provinceid equals the given id. When none match, it closes
        // both the cursor and the database and returns null rather than an empty list.
        Cursor cursor = db.query(true,
        		DATABASE_TABLE,
        		new String[]{KEY_ID, KEY_NAME, KEY_PROVIN, KEY_CITY},
        		KEY_PROVIN+"='"+provinId+"'", null, null, null, null, null);
        if ((cursor.getCount() == 0 )|| !cursor.moveToFirst()) {
        	cursor.close();
        	close();
        	return null;
        }
        List<Adress> adresses = new ArrayList<Adress>();
        if(cursor.moveToFirst()) {
            do {
            	// Indexes follow the projection order; index 0, the _id, is not copied into
            	// Adress.
            	String _name = cursor.getString(1);//名称
            	int _provinId = cursor.getInt(2);//省份id
            	int _cityId = cursor.getInt(3);//城市id
                adresses.add(new Adress(_name, _provinId, _cityId));
            } while(cursor.moveToNext());
        }
        cursor.close();
        close();
        return adresses;
    }
    private SQLiteDatabase initData() throws FileNotFoundException {
		String dbfile = DB_PATH + "/" + DB_NAME;
    	try {
    		try {
    			// Because the copy happens only when the file is missing, an existing file is
    			// reused even if the bundled resource changes.
    			if (!(new File(dbfile).exists()) ) {//判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
    				InputStream is = this.context.getResources().openRawResource(R.raw.adress); //欲导入的数据库
    				FileOutputStream fos = new FileOutputStream(dbfile);
    				byte[] buffer = new byte[400000];
    				int count = 0;
    				// Copies in chunks of up to 400000 bytes until read returns a count that is
    				// not positive, which is -1 at the end of the stream.
    				while ((count = is.read(buffer)) > 0) {
    					fos.write(buffer, 0, count);
    				}
    				fos.close();
    				is.close();
    			}
    			return SQLiteDatabase.openOrCreateDatabase(dbfile, null);
    		} catch (FileNotFoundException e) {
    			return null;
    		}
    	} catch (IOException ie) {
    		ie.printStackTrace();
    	}
    	return null;
    }
}
