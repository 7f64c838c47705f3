/*
 * Holds the note editor that is currently active and manages the soft keyboard for it. A touch
 * down that lands outside the focused editor's visible rectangle clears its focus and hides the
 * keyboard. setActive records the editor and shows the keyboard unless an exposed QWERTY hardware
 * keyboard is present.
 */
package com.dranevan.SabbathSchool.newui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class NoteManager extends FrameLayout {

    private NoteView.Edit active;

    public NoteManager(Context context) {
        super(context);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN
                        && active != null
                        && active.isFocused()) {
                    Rect rect = new Rect();
                    active.getGlobalVisibleRect(rect);
                    // Compares the raw touch coordinates with the editor's global visible
                    // rectangle.
                    if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        active.clearFocus();
                        InputMethodManager imm = (InputMethodManager) active.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(active.getWindowToken(), 0);
                    }
                }
                // Returning false leaves the touch unconsumed, so normal handling continues.
                return false;
            }

        });
    }

    public void setActive(NoteView.Edit edit) {
        active = edit;
        InputMethodManager imm = (InputMethodManager) active.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is requested unless a QWERTY keyboard is there and not hidden. edit
        // must be non-null.
        Configuration config = getResources().getConfiguration();
        if (config.keyboard != Configuration.KEYBOARD_QWERTY || config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            imm.showSoftInput(active, 0);
        }
    }

}
