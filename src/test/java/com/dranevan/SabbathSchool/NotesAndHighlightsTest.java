/*
 * Checks notes, highlights and copying on a one-paragraph lesson, reopening today's page with
 * openToday after each change to show that it was saved rather than only drawn. A note is typed,
 * found again after reopening and then cleared; a highlight is set from a selection, found on the
 * whole sentence after reopening, and removed with the same colour button; copy and share are
 * checked for the quoted sentence with a footer. Views are found by walking the view tree depth
 * first with find.
 */
package com.dranevan.SabbathSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevan.SabbathSchool.newui.NoteView;
import com.shamanland.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotesAndHighlightsTest {
    /**
     * Three sentences: "First sentence here. " fills offsets 0 to 20, so "Second one follows."
     * runs from 21 to 39, and offsets 24 to 26 fall inside the word "Second".
     */
    static final String TEXT = "First sentence here. Second one follows. Third ends it.";

    @Before
    public void installLesson() {
        // Runs before each test, so every test starts from a quarter whose day holds the single
        // paragraph of TEXT.
        TestApp.install(TestApp.quarter(TestApp.saturday(), 1, 1,
                "{\"type\":\"para\",\"text\":\"" + TEXT + "\"}"), "q.zip");
    }

    /**
     * Opens today's page afresh, as a new start of the app does.
     */
    private static View openToday() {
        // Each call starts the app again, which makes reopening a check that a change was stored.
        TestApp.startAtToday();
        TestApp.waitFor("today's lesson", () -> TestApp.page() != null);
        return TestApp.page();
    }

    /**
     * Pre-order depth-first search that checks the view itself first and returns the first match,
     * or null when the tree holds none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText edit(NoteView note) {
        // Clicking the tag icon opens the editor; the EditText appears later, hence the wait.
        note.findViewById(R.id.icon).performClick();
        TestApp.waitFor("the note editor", () -> find(note, EditText.class) != null);
        return find(note, EditText.class);
    }

    @Test
    public void aNoteStaysWithItsParagraphAndClearingItBringsTheTagBack() {
        // The surrounding spaces are typed on purpose: the reopened note is expected to hold the
        // trimmed text.
        edit(find(openToday(), NoteView.class)).setText("  Remember this.  ");

        NoteView note = find(openToday(), NoteView.class);
        // texts(note) is compared by element, so an untrimmed "  Remember this.  " would not
        // match.
        TestApp.waitFor("the saved note", () -> TestApp.texts(note).contains("Remember this."));
        // A note with text hides its tag icon.
        assertEquals(View.GONE, note.findViewById(R.id.icon).getVisibility());

        // On a saved note the text itself, not the icon, opens the editor.
        find(note, TextView.class).performClick();
        TestApp.waitFor("the note editor", () -> find(note, EditText.class) != null);
        find(note, EditText.class).setText("");
        // Emptying the editor brings the icon back at once, before any reopening.
        assertEquals(View.VISIBLE, note.findViewById(R.id.icon).getVisibility());

        NoteView rebuilt = find(openToday(), NoteView.class);
        // The rebuilt note is expected to have a single child, with no saved text from the cleared
        // note.
        TestApp.waitFor("the page", () -> rebuilt.getChildCount() == 1);
        assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.icon).getVisibility());
    }

    /**
     * Selects inside the paragraph and opens its selection menu, as a long press does.
     */
    private static ActionMode select(TextView paragraph, int start, int end) {
        // Cast to Spannable because Selection stores the selection as spans on the text.
        Selection.setSelection((Spannable) paragraph.getText(), start, end);
        // Starts the floating action mode with the paragraph's own callback, as a long press
        // would.
        return paragraph.startActionMode(paragraph.getCustomSelectionActionModeCallback(), ActionMode.TYPE_FLOATING);
    }

    private static FloatingActionButton button(View page, int colorRes) {
        ViewGroup fabs = (ViewGroup) page.findViewById(R.id.fabs);
        // Nine colour buttons are expected on the page each time.
        assertEquals(9, fabs.getChildCount());
        // The alpha byte is forced to full so a colour resource without alpha still matches, for
        // example 0x00ffcc00 becomes 0xffffcc00.
        int color = 0xff000000 | TestApp.app().getResources().getColor(colorRes);
        for (int i = 0; i < fabs.getChildCount(); i++) {
            FloatingActionButton fab = (FloatingActionButton) fabs.getChildAt(i);
            if (fab.getColor() == color) {
                return fab;
            }
        }
        // Fails the test rather than returning null, so a missing colour shows up here.
        throw new AssertionError("no button of that colour");
    }

    private static BackgroundColorSpan highlight(TextView paragraph) {
        // Only the first BackgroundColorSpan over the whole text is returned; null means no
        // highlight.
        BackgroundColorSpan[] spans = ((Spanned) paragraph.getText()).getSpans(0, TEXT.length(), BackgroundColorSpan.class);
        return spans.length == 0 ? null : spans[0];
    }

    @Test
    public void aHighlightCoversTheSentenceStaysAndItsButtonRemovesIt() {
        View page = openToday();
        TextView paragraph = find(page.findViewById(R.id.content), TextView.class);
        // A selection of two letters inside "Second" is expected to grow to its whole sentence.
        select(paragraph, 24, 26);
        button(page, R.color.highlight_2).performClick();

        // Reopening shows that the highlight was stored, not just drawn on the old page.
        page = openToday();
        paragraph = find(page.findViewById(R.id.content), TextView.class);
        Spanned text = (Spanned) paragraph.getText();
        BackgroundColorSpan span = highlight(paragraph);
        // Full alpha is forced on both sides so only the colour values are compared.
        assertEquals(0xff000000 | TestApp.app().getResources().getColor(R.color.highlight_2), 0xff000000 | span.getBackgroundColor());
        // Trimmed because the span may also cover the space after the sentence.
        assertEquals("Second one follows.", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim());

        // A caret at offset 30, inside "one" of the highlighted sentence, with no text selected.
        select(paragraph, 30, 30);
        FloatingActionButton remove = button(page, R.color.highlight_2);
        // The selection is expected to move to the start of the existing highlight.
        assertEquals(text.getSpanStart(span), Selection.getSelectionStart(paragraph.getText()));
        // Over an existing highlight of that colour the button shows the remove icon instead.
        assertEquals(R.drawable.ic_action_remove, shadowOf(remove.getDrawable()).getCreatedFromResId());
        remove.performClick();
        assertNull(highlight(paragraph));
        // Checked again after reopening, so the removal was stored as well.
        assertNull(highlight(find(openToday().findViewById(R.id.content), TextView.class)));
    }

    @Test
    public void copyAndShareTakeTheQuotedSentenceWithTheFooter() {
        TextView paragraph = find(openToday().findViewById(R.id.content), TextView.class);
        ActionMode mode = select(paragraph, 24, 26);
        CharSequence text = paragraph.getText();
        // The selection is read after selecting, so it already covers the expanded sentence.
        String selected = text.subSequence(Selection.getSelectionStart(text), Selection.getSelectionEnd(text)).toString();
        assertEquals("Second one follows.", selected.trim());
        // The selection as shown in quotes, then the app's name and its link on separate lines.
        String expected = "\"" + selected + "\"\nSabbath School for Mobile\nhttps://share.example/app";

        mode.getMenu().performIdentifierAction(R.id.action_copy, 0);
        ClipboardManager clipboard = (ClipboardManager) TestApp.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Selects again before sharing, then runs the share item through the mode's menu.
        select(paragraph, 24, 26).getMenu().performIdentifierAction(R.id.action_share, 0);
        // Sharing is expected to start a chooser around an ACTION_SEND intent carrying the same
        // text as the copy.
        Intent chooser = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
