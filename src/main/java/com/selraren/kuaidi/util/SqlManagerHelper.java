/*
 * Stores tracked shipment entries in a single SQLite table through one shared instance built on
 * SQLiteOpenHelper. open must be called before add, update, remove or any query, because they all
 * use the db field it sets, and close releases that field. add saves by tracking number, inserting
 * a new row or updating an existing one, while update, remove and the lookups work on the same
 * table by id or by number.
 */
package com.selraren.kuaidi.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.selraren.kuaidi.model.ExpressEntry;

import java.util.ArrayList;
import java.util.List;

public class SqlManagerHelper {
	public static final String DATABASE_TABLE = "express";
	/**
	 * Raising this makes onUpgrade run on existing installs, which drops the table and every saved
	 * entry.
	 */
	public static final int DATABASE_VERSION = 6;
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "ename";
	public static final String KEY_DATE = "date";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_NUM = "num";
	public static final String KEY_LASTSTATUS = "status";

	public static final String DATABASE_NAME = "kuaidi.db";
	private DBOpenHelper dbHelper;
    private SQLiteDatabase db;
	private final Context context;
    private static SqlManagerHelper instance;
    /**
     * The first caller's context is kept, and later context arguments are ignored.
     */
    public static SqlManagerHelper getInstance(Context context){
    	if (instance==null){
    		instance = new SqlManagerHelper(context);
    	}
		return instance;
    }
    
	private static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * The query projections list these columns in this same order, and the readers take values
		 * by index 0 to 5.
		 */
		private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (" 
						+ KEY_ID + " integer primary key autoincrement, " 
						+ KEY_NAME + " text not null, " 
						+ KEY_DATE + " text not null, " 
						+ KEY_COMPANY + " integer, " 
						+ KEY_NUM + " text not null, " 
						+ KEY_LASTSTATUS + " text" 
						+ ");";

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Data is not migrated: any version increase, even by one, empties the table.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

    public SqlManagerHelper(Context _context) {
    	this.context = _context;
        dbHelper = new DBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void open() throws SQLiteException {
        try {
            // If the writable open throws, a read-only handle is tried; a second failure
            // propagates as a SQLiteException.
            db = dbHelper.getWritableDatabase();
    	} catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
    	}
    }

    public void close() {
          db.close();
    }

    public void add(ExpressEntry express) {
    	ContentValues values = new ContentValues();
    	// 赋值
    	values.put(KEY_NAME, express.getName());
    	values.put(KEY_DATE, express.getDate());
    	values.put(KEY_COMPANY, express.getCompany());
    	values.put(KEY_NUM, express.getNum());
    	values.put(KEY_LASTSTATUS, express.getLastStatus());

    	// Existence is decided by num, but the update below matches the row by the entry's own id,
    	// so an existing entry must carry the id of its stored row; for example, an entry with id
    	// 5 and num A1 rewrites row 5. Inserts leave _id out, so autoincrement assigns it.
    	if (getItem(express.getNum()) == null){
    		// 插入新值
        	db.insert(DATABASE_TABLE, null, values);
    	}
    	else{
    		//已经存在，更新
    		db.update(DATABASE_TABLE,
    				values,
    				KEY_ID+"='"+express.getId()+"'", null);
    	}
    }

    /**
     * The row is matched by _id, so an edited num is saved too, and every column is overwritten
     * with the entry's values.
     */
    public void update(ExpressEntry express) {
    	ContentValues values = new ContentValues();
    	// 赋值
    	values.put(KEY_ID, express.getId());
    	values.put(KEY_NAME, express.getName());
    	values.put(KEY_DATE, express.getDate());
    	values.put(KEY_COMPANY, express.getCompany());
    	values.put(KEY_NUM, express.getNum());
    	values.put(KEY_LASTSTATUS, express.getLastStatus());
    	// 按id更新
    	db.update(DATABASE_TABLE,
    			values,
    			KEY_ID+"=?", new String[]{String.valueOf(express.getId())});
    }
    
    public void remove(int id) {
        // Deletes at most one row, since _id is the primary key; an unknown id deletes nothing.
        db.delete(DATABASE_TABLE, KEY_ID+"='"+id+"'", null);
    } 
    
    public ExpressEntry getItem(String _num) {
        // num is passed as a bound argument; a null number becomes the text null through
        // String.valueOf.
        Cursor cursor = db.query(true,
        		DATABASE_TABLE,
        		new String[]{KEY_ID, KEY_NAME, KEY_DATE, KEY_COMPANY, KEY_NUM, KEY_LASTSTATUS},
        		KEY_NUM+"=?", new String[]{String.valueOf(_num)}, null, null, null, null);
        // Returns null when no row matches; when several rows share a number, only the first is
        // returned.
        if ((cursor.getCount() == 0) || !cursor.moveToFirst()){
        	cursor.close();
        	return null;
        }
    	int _fid = cursor.getInt(0);
    	String _name = cursor.getString(1);
    	String _date = cursor.getString(2);
    	int _company = cursor.getInt(3);
    	String __num = cursor.getString(4);
    	String _status = cursor.getString(5);
    	cursor.close();
        return new ExpressEntry(_fid, _name, _date, _company, __num, _status);
    }
        
    public List<ExpressEntry> getAll() {
        Cursor cursor = db.query(true,
        		DATABASE_TABLE,
        		new String[]{KEY_ID, KEY_NAME, KEY_DATE, KEY_COMPANY, KEY_NUM, KEY_LASTSTATUS},
        		null, null, null, null, null, null);
        // An empty table yields null, not an empty list, so callers must check for null.
        if ((cursor.getCount() == 0) || !cursor.moveToFirst()){
        	cursor.close();
        	return null;
        }
        List<ExpressEntry> entries = new ArrayList<ExpressEntry>();
        if(cursor.moveToFirst()){
            do {
            	int _fid = cursor.getInt(0);
            	String _name = cursor.getString(1);
            	String _date = cursor.getString(2);
            	int _company = cursor.getInt(3);
            	String _num = cursor.getString(4);
            	String _status = cursor.getString(5);
                entries.add(new ExpressEntry(_fid, _name, _date, _company, _num, _status));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entries;
    }
    
    public int getCount() {
        Cursor cursor = db.query(true,
        		DATABASE_TABLE,
        		new String[]{KEY_ID, KEY_NAME, KEY_DATE,KEY_COMPANY, KEY_NUM, KEY_LASTSTATUS},
        		null, null, null, null, null, null);
        // DISTINCT over all columns, including the unique _id, counts every row; for example, 3
        // stored entries give 3.
        int result = cursor.getCount();
       	cursor.close();
        return result;
    }
}
