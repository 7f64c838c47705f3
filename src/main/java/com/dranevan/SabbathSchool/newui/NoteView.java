/*
 * Shows one note stored in state.notes under a key built from the index, switching between VIEW
 * mode (a read-only Text, or nothing when the note is empty) and EDIT mode (an Edit). Child 0 is
 * always the tag icon, and mode changes replace the children after it in a posted runnable. An
 * Edit saves the trimmed text on every change and registers with the NoteManager when it gains
 * focus. Losing focus switches back to VIEW. The icon is shown only while there is no note text.
 */
package com.dranevan.SabbathSchool.newui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.SabbathSchool.R;
import com.dranevan.SabbathSchool.state.State;

public class NoteView extends RelativeLayout {

    private final Handler handler = new Handler();
    private final State state;
    private final NoteManager noteManager;
    private final String key;
    private final ImageView imageView;
    /**
     * Starts as null, so the constructor's setMode(VIEW) always builds the first child.
     */
    private Mode mode;

    public NoteView(Context context, State state, int i, NoteManager noteManager) {
        super(context);
        this.state = state;
        this.noteManager = noteManager;
        // For example, i=3 gives the key "note1003".
        this.key = "note" + (i + 1000);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        imageView = new ImageView(getContext());
        imageView.setId(R.id.icon);
        imageView.setImageDrawable(state.colors.shade(getResources().getDrawable(R.drawable.ic_action_tag)));
        // 30 dp scaled by zoom; with density 2 and zoom 1.5, size is 90 px.
        int size = (int) (30 * getResources().getDisplayMetrics().density * state.viewOptions.zoom);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(lp);
        onClickSetMode(imageView, Mode.EDIT);
        addView(imageView);

        setMode(Mode.VIEW);
        onClickSetMode(this, Mode.EDIT);
    }

    enum Mode {
        UNKNOWN, VIEW, EDIT
    }

    private String fetch() {
        return state.notes.get(key);
    }

    private void save(String text) {
        // Null or empty text brings the icon back.
        toggleImageView(text != null && text.length() > 0);
        state.notes.put(key, text);
    }

    private void toggleImageView(boolean hasText) {
        final boolean visible = !hasText;
        // Visibility is changed only when it differs from the wanted state.
        if (visible != (imageView.getVisibility() == VISIBLE))
            imageView.setVisibility(!visible ? GONE : VISIBLE);
    }

    private void setMode(Mode newMode) {
        if (mode != newMode) {
            mode = newMode;
            String text = fetch();
            final boolean hasNote = text != null && text.length() != 0;
            toggleImageView(hasNote);

            // The runnable reads the mode field when it runs, but hasNote is captured when it is
            // posted.
            post(new Runnable() {
                @Override
                public void run() {
                    // Removes any earlier Text or Edit while keeping child 0, the icon.
                    while (getChildCount() >= 2) {
                        removeViewAt(1);
                    }
                    switch (mode) {
                        // VIEW with no note adds nothing, leaving only the icon. UNKNOWN adds
                        // nothing either.
                        case VIEW:
                            if (hasNote)
                                addView(new Text());
                            break;
                        case EDIT:
                            addView(new Edit());
                            break;
                    }
                }
            });
        }
    }

    private void configTextCommon(TextView text) {
        text.setSingleLine(false);
        text.setTypeface(null, Typeface.ITALIC);
        state.viewOptions.setFontSize(text);
        text.setTextColor(state.colors.fore());

        text.setInputType(
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        | InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The text fills the width to the left of the icon, found by its R.id.icon id.
        lp.addRule(RelativeLayout.LEFT_OF, R.id.icon);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        text.setLayoutParams(lp);

        // 4 dp padding, converted to pixels.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
    }

    private void onClickSetMode(View view, final Mode mode) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode(mode);
            }
        });
    }

    public class Edit extends EditText {

        private Edit() {
            super(NoteView.this.getContext());

            setText(fetch());
            // Places the cursor at the end of the existing note.
            setSelection(getText().length());

            // The listener is added after setText, so loading the stored note does not trigger a
            // save.
            addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The stored note is trimmed, while the field keeps what was typed.
                    save(s.toString().trim());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (focused) {
                        noteManager.setActive(Edit.this);
                    } else {
                        // Switching to VIEW removes this Edit in the posted runnable.
                        setMode(Mode.VIEW);
                    }
                }
            });

            configTextCommon(this);

            // The constructor runs inside setMode's posted runnable, so this delayed request comes
            // after addView. Gaining focus then calls setActive, which shows the keyboard.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFocus();
                }
            }, 100);
        }
    }

    public class Text extends TextView {

        private Text() {
            super(NoteView.this.getContext());

            setText(fetch());
            // Tapping the shown note switches back to EDIT.
            onClickSetMode(this, Mode.EDIT);

            configTextCommon(this);
        }
    }

}
