/*
 * Stores one page's notes as key-value strings, loaded once from the notes table and then served
 * from a map. put sends a tracker event, writes the row and then updates the map, so a repeated
 * key holds its latest value in memory.
 */
package com.dranevan.SabbathSchool.state;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranevan.SabbathSchool.DatabaseHelper;
import com.dranevan.SabbathSchool.Tracker;

import java.util.HashMap;
import java.util.Map;

public class Notes {
	private final Context context;
	private final String notesKey;
	private final Map<String,String> cache;

	public Notes(Context context, String notesKey) {
		this.context = context;
		this.notesKey = notesKey;
		this.cache = buildCache();
	}

	private Map<String,String> buildCache() {
		Map<String,String> ret = new HashMap<String, String>();
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT key, value FROM notes WHERE page = ?",
				new String[] { notesKey });
		if (c != null) {
			while (c.moveToNext()) {
				ret.put(c.getString(0), c.getString(1));
			}
			c.close();
		}
		dbh.close();
		return ret;
	}
	public String get(String key) {
		// Returns null for a key that has no note.
		return cache.get(key);
	}

	public void put(String key, String value) {
		Tracker.getInstance(context).event("Action", "AddNote");
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getWritableDatabase();
		db.execSQL("INSERT OR REPLACE INTO notes (page, key, value) VALUES (?,?,?)",
				new String[] { notesKey, key, value });
		dbh.close();
		cache.put(key, value);
	}
}
