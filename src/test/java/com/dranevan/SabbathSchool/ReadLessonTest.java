/*
 * Checks how today's lesson is drawn from JSON blocks: a paragraph with a bold lead and a Bible
 * reference link, a thought box with a child paragraph, an inside-story box, a note after each
 * top-level paragraph or thought, and the donation message last. A second case checks that the
 * header with the picture shrinks as the page scrolls and hides the image once scrolled far
 * enough.
 */
package com.dranevan.SabbathSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranevan.SabbathSchool.newui.NoteView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadLessonTest {

    /**
     * In "Lead. Then John 3:16 is read." the lead of 5 covers "Lead." and the reference covers
     * offsets 11 to 20, the end being exclusive: "John 3:16".
     */
    public static final String BLOCKS = "{\"type\":\"para\",\"lead\":5,\"text\":\"Lead. Then John 3:16 is read.\","
            + "\"references\":[{\"type\":\"bible\",\"start\":11,\"end\":20,"
            + "\"link\":\"http://mobile.biblegateway.com/passage/?search=John+3:16&version=KJV\","
            + "\"book\":\"John\",\"c\":\"3\",\"v1\":\"16\"}]},"
            + "{\"type\":\"thought\",\"text\":\"Think on it.\",\"children\":[{\"type\":\"para\",\"text\":\"A child.\"}]},"
            + "{\"type\":\"inside_story\",\"text\":\"A story.\"}";

    @Test
    public void todaysLessonShowsItsBlocksNotesAndDonation() {
        LocalDate saturday = TestApp.saturday();
        TestApp.install(TestApp.quarter(saturday, 1, 1, BLOCKS).picture(saturday, TestApp.picture()), "q.zip");
        TestApp.startAtToday();
        TestApp.waitFor("today's lesson", () -> TestApp.page() != null);
        View page = TestApp.page();

        assertEquals("Day " + LocalDate.now(), TestApp.title(page));
        assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());

        List<View> blockViews = new ArrayList<>();
        ViewGroup column = TestApp.blocks(page);
        // Starts at 1, so the column's first child is left out of the block list.
        for (int i = 1; i < column.getChildCount(); i++) {
            blockViews.add(column.getChildAt(i));
        }
        // PARA, note, THOUGHT box, note, INSIDE_STORY box, donation
        assertEquals(6, blockViews.size());
        Spanned para = (Spanned) ((TextView) blockViews.get(0)).getText();
        // Spans at the first character; the lead's bold style ends at offset 5.
        StyleSpan bold = para.getSpans(0, 1, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(5, para.getSpanEnd(bold));
        // Spans at offset 11, the "J" of "John", find the clickable reference.
        ClickableSpan reference = para.getSpans(11, 12, ClickableSpan.class)[0];
        assertEquals("John 3:16", para.subSequence(para.getSpanStart(reference), para.getSpanEnd(reference)).toString());
        assertTrue(blockViews.get(1) instanceof NoteView);
        LinearLayout thought = (LinearLayout) blockViews.get(2);
        // The thought box shows its own text before its child paragraph.
        assertEquals("[Think on it., A child.]", TestApp.texts(thought).toString());
        // The box is drawn with a background, unlike the plain paragraph.
        assertNotNull(thought.getBackground());
        assertTrue(blockViews.get(3) instanceof NoteView);
        assertEquals("[A story.]", TestApp.texts(blockViews.get(4)).toString());
        // The donation message comes last, after every lesson block.
        assertEquals(TestApp.app().getString(R.string.donation_message), ((TextView) blockViews.get(5)).getText().toString());
    }

    @Test
    public void headerImageShrinksAsThePageScrolls() {
        LocalDate saturday = TestApp.saturday();
        StringBuilder blocks = new StringBuilder(BLOCKS);
        // Thirty extra paragraphs make the page long enough to scroll to 1000.
        for (int i = 0; i < 30; i++) {
            blocks.append(",{\"type\":\"para\",\"text\":\"Paragraph ").append(i).append(" of a long lesson.\"}");
        }
        TestApp.install(TestApp.quarter(saturday, 1, 1, blocks.toString()).picture(saturday, TestApp.picture()), "q.zip");
        TestApp.startAtToday();
        TestApp.waitFor("today's lesson", () -> TestApp.page() != null);
        View bar = TestApp.page().findViewById(R.id.action_bar);
        ScrollView scroll = (ScrollView) ((ViewGroup) TestApp.page().findViewById(R.id.content)).getChildAt(0);
        // The header's height before scrolling, from its layout params.
        int expanded = bar.getLayoutParams().height;

        scroll.scrollTo(0, 30);
        // The header shrinks by exactly the distance scrolled: an expanded height of 200 would
        // become 170.
        assertEquals(expanded - 30, bar.getLayoutParams().height);
        scroll.scrollTo(0, 1000);
        // Scrolled well past the header, the picture is hidden entirely.
        assertEquals(View.GONE, bar.findViewById(R.id.image).getVisibility());
    }
}
