/*
 * Marks a text range as a donation link: italic, in the link colour, and starting DonationHelper's
 * donation flow when tapped. BlockType.DONATION creates one that spans the whole donation message.
 */
package com.dranevan.SabbathSchool.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.dranevan.SabbathSchool.DonationHelper;
import com.dranevan.SabbathSchool.state.State;

public class DonationReference extends Reference {
    public DonationReference(int start, int end) {
        super(start, end);
    }

    @Override
    public void setSpans(Spannable s, State state) {
        s.setSpan(new StyleSpan(Typeface.ITALIC), this.start, this.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(state.colors.link()), this.start, this.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The context is taken from the tapped widget at click time, so the reference holds no
        // context of its own.
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Context context = widget.getContext();
                DonationHelper.StartDonation(context);
            }
        }, this.start, this.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
