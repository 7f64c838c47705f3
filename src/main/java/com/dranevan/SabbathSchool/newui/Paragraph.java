/*
 * Builds a TextView for one lesson paragraph that supports text selection, coloured highlights,
 * and copying or sharing the selected text. The constructor takes the next paragraph index from
 * the shared State counter and picks a TextView subclass by platform version and manufacturer.
 * When a selection action mode opens, ActionModeCallback stores the mode, inflates and binds the
 * copy/share menu, snaps the selection to a stored highlight or widens it to sentence bounds, and
 * slides in a grid of colour buttons. Tapping a button adds or removes a highlight in
 * state.highlights, re-sets the text so addHighlights repaints the spans, and ends the mode. The
 * mode is held as an Object and finished reflectively because it can be either a framework or a
 * support ActionMode.
 */
package com.dranevan.SabbathSchool.newui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevan.SabbathSchool.R;
import com.dranevan.SabbathSchool.state.Highlights.Highlight;
import com.dranevan.SabbathSchool.state.State;
import com.dranevan.SabbathSchool.utils.MenuBinder;
import com.dranevan.SabbathSchool.utils.OnMenuItemClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.shamanland.fab.FloatingActionButton;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class Paragraph {
    /**
     * One instance shared by every paragraph view; returning true from canSelectArbitrarily lets
     * the movement method keep a user selection while still handling link taps.
     */
    static LinkMovementMethod MOVEMENT_METHOD = new LinkMovementMethod() {
        @Override
        public boolean canSelectArbitrarily() {
            return true;
        }

    };

    private final CommonTextView v;
    /**
     * The current action mode, either android.view.ActionMode or the support ActionMode; stored by
     * onCreateActionMode and by ParagraphGB.startActionMode, and read by finishActionMode.
     */
    private Object mode;
    private final ActionBarActivity activity;
    private final State state;
    /**
     * Index of this paragraph within State, used as the key for every highlights lookup, find and
     * put.
     */
    private final int paragraph;
    /**
     * Private copy of the most recent touch on the view; setInitialSelection uses it to place the
     * first selection, and it is recycled before each replacement.
     */
    private MotionEvent lastTouch;

    public Paragraph(Context context, State state) {
        activity = getActivity(context);
        this.state = state;
        // Post-increment, so the first Paragraph built on a State gets 0 and each later one built
        // on the same State gets the next index.
        paragraph = state.paragraphs++;
        // Jelly Bean on samsung uses the framework selection variant plus its own long-click
        // handler; below HONEYCOMB_MR1 the support-library action mode variant is used; all other
        // devices use framework selection alone.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN
                && "samsung".equals(Build.MANUFACTURER)) {
            v = new ParagraphJBSamsung();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            v = new ParagraphGB();
        } else {
            v = new ParagraphHC();
        }
    }

    private static ActionBarActivity getActivity(Context c) {
        // Unwraps ContextWrapper layers until an ActionBarActivity is reached; precondition: the
        // context must wrap one, otherwise the final cast throws ClassCastException.
        while (!(c instanceof ActionBarActivity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (ActionBarActivity) c;
    }

    public static TextView newInstance(final Context context,
            final State state) {
        TextView textView;
        // On this device combination no Paragraph is built, so no paragraph index is taken from
        // state.paragraphs and long press only shows a toast.
        if (isSelectionUnsupported()) {
            textView = new TextView(context);
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(context, "Text selection and highlighting are unsupported on your device.", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        } else {
            Paragraph ps = new Paragraph(context, state);
            textView = ps.v;
        }
        return textView;
    }

    private static boolean isSelectionUnsupported() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 &&
                "htc".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Mutates s in place: every existing BackgroundColorSpan is removed first so re-setting the
     * text never stacks old colours, then one span is added per stored highlight of this
     * paragraph. A highlight that runs past the text, e.g. 10..50 on a 40-char text, is skipped
     * rather than clipped.
     */
    private CharSequence addHighlights(Spannable s) {
        for (BackgroundColorSpan c : s.getSpans(0, s.length(), BackgroundColorSpan.class)) {
            s.removeSpan(c);
        }
        for (Highlight h : state.highlights.get(paragraph)) {
            if (h.end <= s.length()) {
                // Inclusive at both ends, so text inserted at either edge of the span is also
                // coloured.
                s.setSpan(new BackgroundColorSpan(h.color), h.start, h.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return s;
    }

    protected void selectAll() {
        Spannable text = v.getText();
        Selection.setSelection(text, 0, text.length());
    }

    /**
     * Widens [start, end] outward to sentence boundaries. Negative input is clamped to 0, and end
     * is raised to at least start. end moves right to the next sentence-ending mark and then past
     * it. start moves left to the previous one and then one step forward. Any result that is
     * empty or out of range is replaced by the whole text.
     */
    private void selectParagraph(Spannable text, int start, int end) {
        if (start < 0) {
            start = 0;
        }
        if (end < start) {
            end = start;
        }
        // Trace on "Go. Now run. Then stop." with a tap at 6 ('w'): end stops at the '.' at 11
        // because index 13 is 'T'; start stops at the '.' at 2 because index 4 is 'N', then moves
        // to 3; end moves to 12, so [3,12) is " Now run.".
        while (end < text.length()) {
            if (atEndOfStatement(text, end)) {
                break;
            }
            end++;
        }
        while (start > 0) {
            if (atEndOfStatement(text, start)) {
                break;
            }
            start--;
        }
        // The space check also covers text that starts with a space when start reached 0; only one
        // step is taken in either case.
        if (isPunc(text, start) || (start < text.length() && text.charAt(start) == ' ')) {
            start++;
        }
        if (isPunc(text, end)) {
            end++;
        }
        // range is invalid
        if (start >= end || end - start <= 0 ||
                start < 0 || end < 0 || start >= text.length() || end > text.length()) {
            start = 0;
            end = text.length();
        }
        Selection.setSelection(text, start, end);
    }

    /**
     * A mark ends a sentence only if the text ends within two characters after it, or the
     * character two places on (after one assumed space) is uppercase; so "e.g. the" does not end a
     * sentence. The length test runs first, so charAt(end+2) is always in range.
     */
    private boolean atEndOfStatement(Spannable text, int end) {
        return isPunc(text, end) && (text.length() <= end+2 || Character.isUpperCase(text.charAt(end+2)));
    }

    private boolean isPunc(Spannable text, int i) {
        return i < text.length() && (text.charAt(i) == '.' || text.charAt(i) == '?' || text.charAt(i) == '!');
    }

    /**
     * With no selection both ends are -1, and with an empty one they are equal; in either case the
     * whole paragraph is returned instead of a substring.
     */
    CharSequence getSelectedText() {
        Spannable text = v.getText();
        CharSequence selectedText = text;
        int start = Selection.getSelectionStart(selectedText);
        int end = Selection.getSelectionEnd(selectedText);
        if (start != end) {
            selectedText = text.subSequence(start, end);
        }
        return selectedText;
    }

    /**
     * Allows a user to share text with another app.
     */
    public static void shareText(Context context, CharSequence text) {
        // The shared text is the selection wrapped by getShareText, not the raw selection.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getShareText(text));
        // The chooser makes the user pick a target app each time rather than reusing a default.
        send = Intent.createChooser(send, "Share");
        context.startActivity(send);
    }

    protected static String getShareText(CharSequence text) {
        // The selection goes inside double quotes, followed by two fixed footer lines; copy uses
        // the same format.
        return String.format("\"%s\"\n" +
                "Sabbath School for Mobile\n" +
                "https://share.example/app", text);
    }

    /**
     * Bound to the menu item by MenuBinder.inject in onCreateActionMode; returns true to consume
     * the click after ending the mode.
     */
    @OnMenuItemClick(R.id.action_share)
    public boolean share(MenuItem item) {
        shareText(activity, getSelectedText());
        finishActionMode();
        return true;
    }

    @OnMenuItemClick(R.id.action_copy)
    public boolean copy(MenuItem item) {
        // android.text.ClipboardManager is the plain-text clipboard API available on every API
        // level this class supports; the copied text carries the same quotes and footer as
        // sharing.
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(getShareText(getSelectedText()));
        Toast.makeText(activity, "Text copied to clipboard", Toast.LENGTH_SHORT).show();
        finishActionMode();
        return true;
    }

    protected void finishActionMode() {
        // Both ActionMode types have a public finish(), so the reflective call works for either;
        // any reflection failure is ignored and the mode stays open.
        if (mode != null) {
            try {
                mode.getClass().getMethod("finish").invoke(mode);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // Nothing
            }
        }
    }

    /**
     * Holds the logic shared by both action-mode flavours; the anonymous callbacks in ParagraphGB
     * and ParagraphHC forward to it. fabs keeps the buttons created on open so onDestroyActionMode
     * can animate those same buttons away.
     */
    private class ActionModeCallback  {
        private FloatingActionButton[] fabs;

        public boolean onCreateActionMode(final Object mode, MenuInflater inflater, Menu menu) {
            Paragraph.this.mode = mode;
            menu.clear();
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // Turn off the emulated action provider visibility override on every added item
                menu = new MenuWrapper(menu) {
                    // Clears the private field through reflection on each item; any failure is
                    // only printed, and the item is returned either way.
                    private MenuItem fix(final MenuItem item) {
                        try {
                            Field f = item.getClass().getDeclaredField("mEmulateProviderVisibilityOverride");
                            f.setAccessible(true);
                            f.set(item, Boolean.FALSE);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return item;
                    }

                    @Override
                    public MenuItem add(CharSequence title) {
                        return fix(super.add(title));
                    }

                    @Override
                    public MenuItem add(int titleRes) {
                        return fix(super.add(titleRes));
                    }

                    @Override
                    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
                        return fix(super.add(groupId, itemId, order, title));
                    }

                    @Override
                    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
                        return fix(super.add(groupId, itemId, order, titleRes));
                    }
                };
            }
            // MenuInflater adds items through menu.add, so on that version every inflated item
            // passes through fix.
            inflater.inflate(R.menu.text_selection, menu);
            MenuBinder.inject(Paragraph.this, null, menu);
            menu.findItem(R.id.action_copy).setIcon(state.viewOptions.nightMode ?
                    R.drawable.ic_action_copy_night : R.drawable.ic_action_copy_day);
            menu.findItem(R.id.action_share).setIcon(state.viewOptions.nightMode ?
                    R.drawable.ic_action_share_night : R.drawable.ic_action_share_day);
            fabs = makeHighlightButtons();
            Spannable text = Paragraph.this.v.getText();
            int start = Selection.getSelectionStart(text);
            int end = Selection.getSelectionEnd(text);
            // The highlight is looked up with the raw selection before it is adjusted: a stored
            // highlight snaps the selection to its exact bounds, and otherwise the selection is
            // widened to sentence bounds.
            Highlight h = state.highlights.find(paragraph, start, end);
            if (h != null) {
                Selection.setSelection(text, h.start, h.end);
            } else {
                selectParagraph(text, start, end);
            }
            // Runs after the buttons exist so the button whose colour matches h can be marked for
            // removal; with h null every button is cleared.
            selectHighlight(fabs, h);
            return true;
        }

        public boolean onPrepareActionMode(Menu menu) {
            return true;
        }

        public boolean onActionItemClicked(final MenuItem menuItem) {
            return false;
        }

        public void onDestroyActionMode() {
            removeHighlightButtons(fabs);
        }
    }

    /**
     * Inner (non-static) base of the three variants, so its methods read and write the enclosing
     * Paragraph's lastTouch, mode and highlights.
     */
    abstract class CommonTextView extends TextView {
        public CommonTextView(ActionBarActivity activity, AttributeSet attrs, int textViewStyle) {
            super(activity, attrs, textViewStyle);
            commonInit();
        }

        public CommonTextView(ActionBarActivity activity) {
            super(activity);
            commonInit();
        }

        private void commonInit() {
            setFocusableInTouchMode(true);
            // The event is copied because the framework reuses the one it passes in; returning
            // false lets normal touch handling, including selection, continue.
            setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (lastTouch != null) {
                        lastTouch.recycle();
                        lastTouch = null;
                    }
                    lastTouch = MotionEvent.obtain(event);
                    return false;
                }
            });
            // Makes every spannable the view builds for itself mutable, which the Spannable cast
            // in getText depends on.
            setSpannableFactory(new Spannable.Factory() {
                @Override
                public Spannable newSpannable(CharSequence source) {
                    return new SafeSpannableString(source);
                }
            });
        }

        @Override
        protected MovementMethod getDefaultMovementMethod() {
            return MOVEMENT_METHOD;
        }

        @Override
        public Spannable getText() {
            // The cast holds because setText always stores the text with BufferType.SPANNABLE.
            return (Spannable) super.getText();
        }

        @Override
        public void setText(CharSequence text, BufferType type) {
            // addHighlights needs a mutable Spannable; text that is already Spannable is
            // recoloured in place, anything else is wrapped first.
            Spannable s = (text instanceof Spannable) ? (Spannable) text : new SafeSpannableString(text);
            super.setText(addHighlights(s), BufferType.SPANNABLE);
        }

        @Override
        protected void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            // A cleared selection (-1, -1) while a mode is open ends the mode.
            if (mode != null && selStart == -1 && selEnd == -1) {
                finishActionMode();
            }
        }

        @Override
        protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
            // Losing focus while a mode is open ends the mode.
            if (mode != null && !focused) {
                finishActionMode();
            }
        }

        @Override
        public int getOffsetForPosition(float x, float y) {
            int offset;
            if (getLayout() == null) {
                offset = -1;
            } else {
                final int line = getLineAtCoordinate(y);
                offset = getOffsetAtCoordinate(line, x);
            }
            return offset;
        }

        public int getLineAtCoordinate(float y) {
            // Example: padding top and bottom 8, height 100, y = 200 gives 192, clamped to 91,
            // then the scroll offset is added; y = 3 gives -5, clamped to 0.
            y = Math.max(0.0F, y - getTotalPaddingTop());
            y = Math.min(getHeight() - getTotalPaddingBottom() - 1, y);
            y += getScrollY();
            return getLayout().getLineForVertical((int) y);
        }

        int getOffsetAtCoordinate(int line, float x) {
            x = convertToLocalHorizontalCoordinate(x);
            return getLayout().getOffsetForHorizontal(line, x);
        }

        float convertToLocalHorizontalCoordinate(float x) {
            x = Math.max(0.0F, x - getTotalPaddingLeft());
            x = Math.min(getWidth() - getTotalPaddingRight() - 1, x);
            x += getScrollX();
            return x;
        }

        /**
         * With no recorded touch the whole text is selected; otherwise the sentence around the
         * touched offset is. An offset of -1 before layout is clamped to 0 by selectParagraph.
         */
        void setInitialSelection() {
            if (lastTouch == null) {
                selectAll();
            } else {
                int pos = getOffsetForPosition(lastTouch.getX(), lastTouch.getY());
                selectParagraph(getText(), pos, pos);
            }
        }

        abstract void startActionMode();
    }

    /**
     * Extends the framework selection variant; returning true from onLongClick consumes the long
     * press, so this device path sets its own first selection.
     */
    public class ParagraphJBSamsung extends ParagraphHC implements View.OnLongClickListener {
        public ParagraphJBSamsung() {
            setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            setInitialSelection();
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public class ParagraphGB extends CommonTextView implements View.OnLongClickListener {
        public ParagraphGB() {
            super(activity, null, android.R.attr.textViewStyle);
            setOnLongClickListener(this);
        }

        public boolean onLongClick(View v) {
            startActionMode();
            return true;
        }

        void startActionMode() {
            setInitialSelection();
            // Order: set a selection, enter selecting mode, hide any soft keyboard, start the
            // support action mode, then run setInitialSelection again.
            onTextContextMenuItem(android.R.id.startSelectingText);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            // onCreateActionMode has already stored this mode; the assignment stores the same
            // object returned here.
            mode = activity.startSupportActionMode(new android.support.v7.view.ActionMode.Callback() {
                ActionModeCallback callback = new ActionModeCallback();

                public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
                    mode.setTitle(R.string.selectTextMode);
                    return callback.onCreateActionMode(mode, mode.getMenuInflater(), menu);
                }

                public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
                    return callback.onPrepareActionMode(menu);
                }

                public boolean onActionItemClicked(android.support.v7.view.ActionMode amode, MenuItem item) {
                    return callback.onActionItemClicked(item);
                }

                public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
                    callback.onDestroyActionMode();
                    // Only this variant clears the selection itself when the mode ends.
                    Selection.removeSelection(getText());
                }
            });
            setInitialSelection();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public class ParagraphHC extends CommonTextView {
        public ParagraphHC() {
            super(activity);
            setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                ActionModeCallback callback = new ActionModeCallback();

                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return callback.onCreateActionMode(mode, mode.getMenuInflater(), menu);
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return callback.onPrepareActionMode(menu);
                }

                public boolean onActionItemClicked(ActionMode amode, MenuItem item) {
                    return callback.onActionItemClicked(item);
                }

                public void onDestroyActionMode(ActionMode mode) {
                    callback.onDestroyActionMode();
                }
            });
            setTextIsSelectable(true);
            setCursorVisible(false);
            setMovementMethod(MOVEMENT_METHOD);
        }

        void startActionMode() {
            setInitialSelection();
        }
    }

    /**
     * Each button slides back to translationY 0 and is removed from its parent only when that
     * animation ends; a cancelled animation leaves it attached. An empty array does nothing.
     */
    void removeHighlightButtons(FloatingActionButton[] fabs) {
        for (final FloatingActionButton fab : fabs) {
            ViewPropertyAnimator.animate(fab)
                    .translationY(0)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                ViewGroup group = (ViewGroup) fab.getParent();
                                if (group != null) {
                                    group.removeView(fab);
                                }
                            } catch (NullPointerException e) {
                                // Ignore.
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
        }
    }

    FloatingActionButton[] makeHighlightButtons() {
        FloatingActionButton[] fabs;
        // Below HONEYCOMB_MR1 no buttons are made; the empty array makes selectHighlight and
        // removeHighlightButtons do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            fabs = new FloatingActionButton[0];
        } else {
            int[] colors = { R.color.highlight_0, R.color.highlight_6,
                    R.color.highlight_2, R.color.highlight_3,
                    R.color.highlight_8, R.color.highlight_5,
                    R.color.highlight_1, R.color.highlight_7,
                    R.color.highlight_4 };
            fabs = new FloatingActionButton[colors.length];
            ViewParent parent = v.getParent();
            // Walks up from the paragraph view to the ancestor with id R.id.root, whose R.id.fabs
            // child holds the buttons; precondition: the view is attached under such an ancestor.
            while (((ViewGroup)parent).getId() != R.id.root) {
                parent = parent.getParent();
            }
            RelativeLayout fabHolder = (RelativeLayout) ((ViewGroup) parent).findViewById(R.id.fabs);
            Resources resources = activity.getResources();
            float density = resources.getDisplayMetrics().density;
            for (int i = 0; i < colors.length; i++) {
                // colors[i] is overwritten from a resource id to its colour value, and the
                // captured color is what a new highlight stores.
                final int color = colors[i] = resources.getColor(colors[i]);
                FloatingActionButton fab = new FloatingActionButton(activity);
                fabs[i] = fab;

                // Alpha is forced opaque, and selectHighlight builds its comparison value the same
                // way so the two match.
                fab.setColor(0xff000000 | color);
                fab.setSize(FloatingActionButton.SIZE_MINI);
                fab.initBackground();

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Three columns, each 50dp apart from the right edge; every button starts 50dp
                // below the bottom and rises by (row * 50 + 60)dp. For i = 4: column 1 gives a
                // 50dp right margin, row 1 rises 110dp, ending 60dp above the bottom edge.
                lp.rightMargin = (int) (i % 3 * 50 * density);
                lp.bottomMargin = (int) (-1 * 50 * density);
                fabHolder.addView(fab, lp);
                float y = (i/3 * 50 + 60) * density;
                ViewPropertyAnimator.animate(fab)
                    .translationY(-y)
                    .start();
                fabs[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A tag is set only on the button matching the current highlight, so
                        // tapping it removes that highlight; any other button stores a new
                        // highlight of its colour over the current selection.
                        if (v.getTag() != null) {
                            state.highlights.remove((Highlight) v.getTag());
                        } else {
                            state.highlights.put(paragraph, Paragraph.this.v.getSelectionStart(), Paragraph.this.v.getSelectionEnd(), color);
                        }
                        // Re-setting the text goes through the setText override, which re-runs
                        // addHighlights so the change is painted.
                        Paragraph.this.v.setText(Paragraph.this.v.getText());
                        finishActionMode();
                    }
                });
            }
        }
        return fabs;
    }

    /**
     * With h null the target is 0, which no opaque button colour equals, so every button loses its
     * tag and icon. Otherwise the button whose colour equals the highlight's opaque colour gets
     * the tag and the remove icon.
     */
    private void selectHighlight(FloatingActionButton[] fabs, Highlight h) {
        int solidColor;
        if (h == null) {
            solidColor = 0;
        } else {
            solidColor = 0xff000000 | h.color;
        }
        for (FloatingActionButton fab : fabs) {
            if (fab.getColor() == solidColor) {
                fab.setTag(h);
                fab.setImageResource(R.drawable.ic_action_remove);
            } else {
                fab.setTag(null);
                fab.setImageDrawable(null);
            }
            fab.initBackground();
        }
    }
}
