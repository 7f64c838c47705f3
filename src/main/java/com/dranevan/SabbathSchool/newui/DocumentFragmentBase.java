/*
 * Builds the scrolling screen for one lesson document. onCreateView loads the document through
 * LessonLoader with the type, date and image flag given by the subclass, creates a State for the
 * subclass key, then stacks the action bar spacer, one view per block and note views inside a
 * scroll view. Scrolling feeds the action bar offset, and setUpdating switches the card between a
 * normal and an inset, hover-style frame.
 */
package com.dranevan.SabbathSchool.newui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dranevan.SabbathSchool.R;
import com.dranevan.SabbathSchool.model.Block;
import com.dranevan.SabbathSchool.model.BlockType;
import com.dranevan.SabbathSchool.model.LessonDocument;
import com.dranevan.SabbathSchool.model.LessonLoader;
import com.dranevan.SabbathSchool.state.State;
import com.nineoldandroids.animation.ValueAnimator;
import com.shamanland.fab.FloatingActionButton;

public abstract class DocumentFragmentBase extends CardFragment {

    @InjectView(R.id.action_bar)
    ActionBarView actionBar;
    @InjectView(R.id.content)
    FrameLayout content;
    @InjectView(R.id.root)
    View root;
    @InjectView(R.id.fab)
    FloatingActionButton fab;
    protected ScrollViewWithScrollEvents scroll;
    protected State state;
    private LessonDocument doc;
    private boolean updating;
    private int cardMargin;
    private ValueAnimator anim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cardMargin = getResources().getDimensionPixelSize(R.dimen.card_padding);

        View view = inflater.inflate(R.layout.fragment_lesson, container, false);
        ButterKnife.inject(this, view);
        doc = loadDocument();
        // State needs both the key and the loaded document, so the document is loaded first.
        state = new State(getActivity(), getKey(), doc);

        view.setBackgroundResource(android.R.color.white);
        content.setBackgroundColor(state.colors.back());

        scroll = new ScrollViewWithScrollEvents(getActivity());
        scroll.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        scroll.setOnScrollHandler(new ScrollViewWithScrollEvents.OnScrollHandler() {
            @Override
            public void scroll() {
                actionBar.setOffset(scroll.getScrollY());
            }
        });

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The spacer goes first so the content starts below the expanded image area.
        linearLayout.addView(actionBar.scrollBubble());

        linearLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        int noteHash = 0;

        NoteManager noteManager = new NoteManager(getActivity());

        for (Block b : doc.doc) {
            View p = b.newViewInstance(getActivity(), state);
            if (p != null) {
                linearLayout.addView(p);
                if (b.type == BlockType.PARA || b.type == BlockType.THOUGHT) {
                    // Note indices run 0, 1, 2 over the PARA and THOUGHT blocks that produced a
                    // view, so adding or removing such a block shifts the index of every later
                    // note.
                    linearLayout.addView(new NoteView(getActivity(), state, noteHash++, noteManager));
                }
            }
        }
        scroll.addView(linearLayout);
        content.addView(scroll);
        // Added after the scroll view, so the note manager sits above it in the frame.
        content.addView(noteManager);

        // getDialog is non-null only when the fragment is shown as a dialog, where the bar
        // stretches its image.
        actionBar.setup(doc, state, getDialog() != null);

        updateFrame();

        fab.setColor(state.colors.fore());
        fab.initBackground();

        return view;
    }

    protected LessonDocument loadDocument() {
        return LessonLoader.get(getActivity(), getLessonType())
                .load(getDate(), getForceImage());
    }

    protected abstract LessonLoader.LessonType getLessonType();

    protected abstract boolean getForceImage();


    protected abstract String getKey();


    /**
     * Joins language, key and extension, e.g. "en", "k", ".json" gives en/k.json.
     */
    protected String buildAssetPath(String lang, String key, String ext) {
        return lang + "/" + key + ext;
    }

    @Override
    public void setUpdating(boolean updating) {
        if (this.updating != updating) {
            this.updating = updating;
            updateFrame();
        }
    }

    /**
     * Does nothing before the views are bound. With cardMargin 16: normal gives margin 0 and
     * scroll padding 32 left, 16 right; updating gives margin 16 and padding 16 left, 0 right.
     */
    protected void updateFrame() {
        if (root != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
            int m = updating ? cardMargin : 0;
            lp.setMargins(m, m, m, m);
            root.setLayoutParams(lp);

            if (scroll != null) {
                int v = cardMargin * 2 - m;
                scroll.setPadding(v, 0, v - cardMargin, 0);
            }

            root.setBackgroundResource(updating ?
                    R.drawable.fragment_lesson_hover
                    : R.drawable.fragment_lesson_normal);
        }

    }

    @Override
    public void track() {
        super.track();
        activateActionBar();
    }

    protected void activateActionBar() {
        if (actionBar != null) {
            actionBar.activate(getActivity());
        } else {
            // Reposts itself on the current thread's looper until the view has been created and
            // the action bar bound.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    activateActionBar();
                }
            });
        }
    }
}
