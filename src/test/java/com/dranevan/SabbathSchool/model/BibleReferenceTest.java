/*
 * Tests Bible reference links in lessons and the stored reader choice behind them. A lesson built
 * from ReadLessonTest.BLOCKS is installed, and the reference in its second block is tapped. That
 * tap either opens a chooser dialog or, once a usable reader is stored, opens that reader's link
 * directly. Other tests check how BibleApp.resolve treats a stored choice against its version.
 * They also check the YouVersion book codes built from JSON references.
 */
package com.dranevan.SabbathSchool.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.R;
import com.dranevan.SabbathSchool.ReadLessonTest;
import com.dranevan.SabbathSchool.TestApp;
import com.dranevan.SabbathSchool.model.BibleReference.BibleApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BibleReferenceTest {
    /**
     * The address the tapped reference must open, also used as the link of the JSON references
     * built below.
     */
    static final String LINK = "http://mobile.biblegateway.com/passage/?search=John+3:16&version=KJV";

    /**
     * Offsets 11 to 12 must fall inside the reference span of the paragraph built from
     * ReadLessonTest.BLOCKS.
     */
    private static void tapReference(TextView paragraph) {
        Spanned text = (Spanned) paragraph.getText();
        text.getSpans(11, 12, ClickableSpan.class)[0].onClick(paragraph);
    }

    /**
     * Runs the looper once, then returns the latest dialog only if it differs from before and is
     * showing. Otherwise it returns null, so a tap that opens no new dialog yields null.
     */
    private static Dialog chooser(Dialog before) {
        TestApp.waitFor("the dialog", () -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before || dialog == null || !dialog.isShowing() ? null : dialog;
    }

    @Test
    public void theChoiceIsAskedForStoredAndAskedAgainWhenItsReaderIsGone() {
        TestApp.install(TestApp.quarter(TestApp.saturday(), 1, 1, ReadLessonTest.BLOCKS), "q.zip");
        TestApp.startAtToday();
        TestApp.waitFor("today's lesson", () -> TestApp.page() != null);
        TextView paragraph = (TextView) TestApp.blocks(TestApp.page()).getChildAt(1);

        tapReference(paragraph);
        // The first tap asks with a dialog titled dlg_bible_title, and choosing web both stores
        // WEB and opens the link.
        Dialog dialog = chooser(null);
        assertEquals(TestApp.app().getString(R.string.dlg_bible_title), shadowOf((AlertDialog) dialog).getTitle().toString());
        dialog.findViewById(R.id.web).performClick();
        assertSame(BibleApp.WEB, BibleApp.resolve(TestApp.app()));
        Intent opened = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(LINK, opened.getDataString());

        // With WEB stored, the second tap shows no new dialog and opens the link straight away.
        tapReference(paragraph);
        assertNull(chooser(dialog));
        assertEquals(LINK, shadowOf(TestApp.app()).getNextStartedActivity().getDataString());

        // A stored MY_SWORD choice is not used here: the chooser shows again and no activity is
        // started.
        BibleApp.store(TestApp.app(), BibleApp.MY_SWORD);
        tapReference(paragraph);
        assertTrue(chooser(dialog) != null);
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
    }

    @Test
    public void aStoredChoiceCountsOnlyAtItsVersionButTheBibleAppAtAny() {
        // A WEB choice stored at a bible_version one above BibleApp.VERSION resolves to null, yet
        // "BIBLE" at that same version still resolves. Storing null clears the choice.
        MyApplication.getSharedPreferences(TestApp.app()).edit()
                .putString("bible", "WEB").putInt("bible_version", BibleApp.VERSION + 1).commit();
        assertNull(BibleApp.resolve(TestApp.app()));
        MyApplication.getSharedPreferences(TestApp.app()).edit().putString("bible", "BIBLE").commit();
        assertSame(BibleApp.BIBLE, BibleApp.resolve(TestApp.app()));
        BibleApp.store(TestApp.app(), null);
        assertNull(BibleApp.resolve(TestApp.app()));
    }

    /**
     * Builds a reference covering offsets 0 to 1 with the given book, chapter and first verse, and
     * returns the data URI that YOU_VERSION builds for it.
     */
    private static String youVersion(String book, String c, String v1) throws Exception {
        JSONObject jo = new JSONObject().put("start", 0).put("end", 1).put("link", LINK)
                .put("book", book).put("c", c).put("v1", v1);
        return BibleApp.YOU_VERSION.build(new BibleReference(jo)).getDataString();
    }

    @Test
    public void youVersionGetsItsOwnBookNames() throws Exception {
        // Each book maps to its own code, case included. For example, "1 John" 3:16 gives
        // "1jh.3.16", while "Jude" and "Judges" become "Jud" and "jdg".
        assertEquals("youversion://bible?reference=Gen.1.3", youVersion("Genesis", "1", "3"));
        assertEquals("youversion://bible?reference=1jh.3.16", youVersion("1 John", "3", "16"));
        assertEquals("youversion://bible?reference=sng.2.1", youVersion("Song of Solomon", "2", "1"));
        assertEquals("youversion://bible?reference=jhn.3.16", youVersion("John", "3", "16"));
        assertEquals("youversion://bible?reference=php.4.13", youVersion("Philippians", "4", "13"));
        assertEquals("youversion://bible?reference=phm.1.10", youVersion("Philemon", "1", "10"));
        assertEquals("youversion://bible?reference=Jud.1.3", youVersion("Jude", "1", "3"));
        assertEquals("youversion://bible?reference=jdg.6.12", youVersion("Judges", "6", "12"));
    }
}
