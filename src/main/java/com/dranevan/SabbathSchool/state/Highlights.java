/*
 * Reads and edits text highlights for one page in the highlights table and keeps an in-memory copy
 * indexed by paragraph and then by start offset. The constructor loads all rows once. put and
 * remove write to the database and then change the cache the same way, so later reads never touch
 * the database. Each write also sends a tracker event.
 */
package com.dranevan.SabbathSchool.state;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranevan.SabbathSchool.DatabaseHelper;
import com.dranevan.SabbathSchool.Tracker;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Highlights {
	private final Context context;
	private final String notesKey;
	/**
	 * Maps paragraph to start to highlight; keying by start lets get return a paragraph's
	 * highlights in start order.
	 */
	private final Map<Integer,TreeMap<Integer,Highlight>> cache;
	private static final List<Highlight> EMPTY = Collections.emptyList();

	public class Highlight {
		public int paragraph;
		public int start;
		public int end;
		public int color;

		private Highlight(int paragraph, int start, int end, int color) {
			this.paragraph = paragraph;
			this.start = start;
			this.end = end;
			this.color = color;
		}
	}

	public Highlights(Context context, String notesKey) {
		this.context = context;
		this.notesKey = notesKey;
		this.cache = buildCache();
	}

	private Map<Integer,TreeMap<Integer,Highlight>> buildCache() {
		Map<Integer,TreeMap<Integer,Highlight>> ret = new HashMap<Integer,TreeMap<Integer, Highlight>>();
		DatabaseHelper dbh = new DatabaseHelper(context);
		// Each load or write opens its own helper and closes it when done.
		SQLiteDatabase db = dbh.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT paragraph, start, end, color " +
				"FROM highlights WHERE page = ? ORDER BY paragraph, start",
				new String[] { notesKey });
		if (c != null) {
			while (c.moveToNext()) {
				put(ret, new Highlight(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3)));
			}
			c.close();
		}
		dbh.close();
		return ret;
	}

	private void put(Map<Integer,TreeMap<Integer,Highlight>> cache, Highlight h) {
		// Negative offsets are dropped; two highlights with the same start in one paragraph
		// replace each other.
		if (h.start < 0 || h.end < 0) {
			return;
		}
		TreeMap<Integer,Highlight> paragraph = cache.get(h.paragraph);
		if (paragraph == null) {
			cache.put(h.paragraph, paragraph = new TreeMap<Integer,Highlight>());
		}
		paragraph.put(h.start, h);
	}

	public Collection<Highlight> get(int paragraph) {
		TreeMap<Integer,Highlight> ret = cache.get(paragraph);
		// A paragraph with no highlights gets the shared immutable empty list.
		return ret != null ? ret.values() : EMPTY;
	}

	public Highlight find(int paragraph, int start, int end) {
		Highlight ret = null;
		if (start < 0 || end < 0) {
			return ret;
		}
		// Keeps the last covering highlight in start order. With 0-10 and 5-20, the range 6-8
		// returns 5-20.
		for (Highlight h : get(paragraph)) {
			if (h.start <= start && h.end >= end) {
				ret = h;
			}
		}
		return ret;
	}

	public void remove(Highlight h) {
		Tracker.getInstance(context).event("Action", "RemoveHighlight");
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getWritableDatabase();
		// Rows are matched by page, paragraph and start, the same key the cache uses.
		db.execSQL("DELETE FROM highlights WHERE page = ? AND paragraph = ? AND start = ?",
                new String[] { notesKey, Integer.toString(h.paragraph), Integer.toString(h.start) });
		dbh.close();
		TreeMap<Integer,Highlight> paragraph = cache.get(h.paragraph);
		if (paragraph != null) {
			paragraph.remove(h.start);
		}
		// Empty paragraph maps are dropped, so the cache only holds paragraphs that still have
		// highlights.
		if (paragraph != null && paragraph.size() == 0) {
			cache.remove(h.paragraph);
		}
	}

	public void put(int paragraph, int start, int end, int color) {
		Tracker.getInstance(context).event("Action", "AddHighlight");
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getWritableDatabase();
		db.execSQL("INSERT OR REPLACE INTO highlights (page, paragraph, start, end, color) " +
						"VALUES (?,?,?,?,?)",
				new String[] {
					notesKey, Integer.toString(paragraph),
					Integer.toString(start), Integer.toString(end),
					Integer.toString(color) });
		dbh.close();
		// Goes through the same filter as loading, so a negative offset reaches the database but
		// not the cache.
		put(cache, new Highlight(paragraph, start, end, color));
	}
}
