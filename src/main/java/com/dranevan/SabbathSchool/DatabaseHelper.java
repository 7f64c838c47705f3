/*
 * Creates the app's SQLite database at version 1 with two tables: notes, holding one text value
 * for each page and key, and highlights, holding one colour for each page, paragraph and start
 * offset, with the end offset stored beside it.
 */
package com.dranevan.SabbathSchool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Notes and highlights. The primary keys are what INSERT OR REPLACE replaces on.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    public DatabaseHelper(Context context)
    {
        // The null cursor factory gives the default cursors; the version number 1 is what
        // SQLiteOpenHelper compares to decide between onCreate and onUpgrade.
        super(context, "SabbathSchool.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE notes (page TEXT, key TEXT, value TEXT, PRIMARY KEY (page, key))");
        db.execSQL("CREATE TABLE highlights (page TEXT, paragraph INTEGER, start INTEGER, end INTEGER, "
                + "color INTEGER, PRIMARY KEY (page, paragraph, start))");
    }

    /**
     * No upgrade steps exist, so a raised version number would leave both tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
