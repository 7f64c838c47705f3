/*
 * Adds a scroll callback to ScrollView: each call to onScrollChanged, whether from the user or
 * from scrollTo, notifies the single registered handler after the view has updated.
 */
package com.dranevan.SabbathSchool.newui;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every change of its scroll position.
 */
public class ScrollViewWithScrollEvents extends ScrollView {

    public interface OnScrollHandler {
        /**
         * Given no positions; a handler reads them from the view itself.
         */
        void scroll();
    }

    /**
     * Only one handler is kept; setting another replaces it, and null turns the callback off.
     */
    private OnScrollHandler onScrollHandler;

    public ScrollViewWithScrollEvents(Context context) {
        super(context);
    }

    public void setOnScrollHandler(OnScrollHandler onScrollHandler) {
        this.onScrollHandler = onScrollHandler;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the handler sees the new scroll position already in place.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollHandler != null) {
            onScrollHandler.scroll();
        }
    }
}
