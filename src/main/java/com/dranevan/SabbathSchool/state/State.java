/*
 * Gathers a page's display state: view options from shared preferences, a palette chosen by night
 * mode, and the page's notes and highlights.
 */
package com.dranevan.SabbathSchool.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.model.LessonDocument;

public class State {

    public final ViewOptions viewOptions;
    public final Colorize colors;
    public int paragraphs = 0;
    public final Notes notes;
    public final Highlights highlights;
    private final SharedPreferences preferences;

	public State(Context context, String notesKey, LessonDocument document) {
        preferences = MyApplication.getSharedPreferences(context);
        viewOptions = new ViewOptions(context, preferences);
        if (viewOptions.nightMode) {
            // document.color must parse as a color string such as "#777777"; Color.parseColor
            // throws otherwise.
            colors = new NightColors(Color.parseColor(document.color));
        } else {
            colors = new LessonColors(Color.parseColor(document.color));
        }
        // A null key loads no notes or highlights and leaves both null. Highlights are kept per
        // language by appending "+" and the language, while notes are shared across languages.
        if (notesKey != null) {
            String activeLanguage = MyApplication.getActiveLanguage(context);
            notes = new Notes(context, notesKey);
            highlights = new Highlights(context, notesKey + "+" + activeLanguage);
        } else {
            notes = null;
            highlights = null;
        }
    }
}
