package com.dranevan.SabbathSchool.newui;

import android.text.SpannableString;

/**
 * The Spannable that a paragraph keeps its text in, spans included.
 */
public class SafeSpannableString extends SpannableString {

    public SafeSpannableString(CharSequence source) {
        super(source);
    }
}
