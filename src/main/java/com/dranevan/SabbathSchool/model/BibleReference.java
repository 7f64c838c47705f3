/*
 * Turns a scripture reference parsed from JSON into a styled, clickable span and opens the passage
 * in a Bible app the reader chooses. The constructor reads the link, book, c and v1 strings and
 * derives name from the link. When the span is clicked, setSpans asks BibleApp.resolve for the
 * saved choice. If there is no saved choice, or it cannot start, promptAndSave shows a chooser
 * instead. Each chooser button stores its app, completes the returned future and opens the
 * passage. Each BibleApp constant builds its own launch Intent from the reference, and the stored
 * preference carries a choice from one click to the next.
 */
package com.dranevan.SabbathSchool.model;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.R;
import com.dranevan.SabbathSchool.Tracker;
import com.dranevan.SabbathSchool.state.Colorize;
import com.dranevan.SabbathSchool.state.State;
import com.dranevan.SabbathSchool.state.ViewOptions;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are public and the BibleApp constants read them directly: link feeds the Bible and
 * Web apps, book, c and v1 feed YouVersion, and name feeds MySword.
 */
public class BibleReference extends Reference {
    public String link;
    public String book;
    public String c;
    public String v1;
    public String name;

    /**
     * Every key read with getString must be present, or construction fails with a JSONException.
     */
    public BibleReference(JSONObject jo) throws JSONException {
        super(jo);

        this.link = jo.getString("link");
        this.book = jo.getString("book");
        this.c = jo.getString("c");
        this.v1 = jo.getString("v1");

        // The prefix is only measured, never compared, so name is whatever follows the prefix's
        // length up to the first '&'. For example, a search value of "John+3:16" followed by
        // "&version=..." gives "John+3:16". A link with no '&' makes indexOf return -1, and
        // substring then throws StringIndexOutOfBoundsException.
        final String prefix = "http://mobile.biblegateway.com/passage/?search=";
        // the passage name is the value of the search parameter
        this.name = link.substring(prefix.length(), link.indexOf('&'));
    }

    /**
     * Each constant supplies displayName and build, and start, canStart and isInstalled all work
     * from the Intent that build returns. The stored preference holds the constant's name(), so
     * renaming a constant makes resolve ignore choices saved under the old name.
     */
    public static enum BibleApp {
        BIBLE {
            @Override
            public String displayName() {
                return "Bible";
            }

            @Override
            protected Intent build(BibleReference ref) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ref.link));
                intent.setPackage("com.dranevan.Bible");
                return intent;
            }

            private final String PlayUrl = "https://market.android.com/details?id=com.dranevan.Bible";
            private final String AmazonUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.dranevan.Bible";

            @Override
            public void start(Context context, BibleReference ref) {
                // When the app is missing, this opens a store listing chosen by
                // MyApplication.isGooglePlay, because the base start would call startActivity with
                // no handler and throw ActivityNotFoundException.
                if (isInstalled(context, ref)) {
                    super.start(context, ref);
                } else {
                    Tracker.getInstance(context).event("Bible", "Install");
                    Uri play = Uri.parse(
                            MyApplication.isGooglePlay(context) ? PlayUrl : AmazonUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, play);
                    context.startActivity(intent);
                }
            }

            // Always true, so a saved BIBLE choice never reopens the chooser, and start itself
            // handles the case where the app is not installed.
            @Override
            public boolean canStart(Context context, BibleReference bibleReference) {
                return true;
            }
        },
        YOU_VERSION {
            @Override
            public String displayName() {
                return "YouVersion";
            }

            // The two-part form is used only when v1 is null. Example: book "1 John", c "3", v1
            // "16" gives "1jh.3.16".
            String name(BibleReference ref) {
                return ref.v1 == null
                        ? String.format("%s.%s", map(ref.book), ref.c)
                        : String.format("%s.%s.%s", map(ref.book), ref.c, ref.v1);
            }

            // Removes spaces, keeps the first three characters, then renames the abbreviations
            // that differ. "1 John" becomes "1Jo" and then "1jh", and "Song of Solomon" becomes
            // "Son" and then "sng". Philippians and Philemon, and Jude and Judges, share their
            // first three characters, so the whole name tells them apart. Unmatched names keep
            // their case, and a null book throws.
            private String map(String book) {
                if (book.contains(" ")) {
                    book = book.replaceAll(" ", "");
                }
                String whole = book;
                if (book.length() > 3) {
                    book = book.substring(0, 3);
                }

                // Map our names to youversion names.
                if ("joh".equalsIgnoreCase(book)) {
                    book = "jhn";
                } else if ("1jo".equalsIgnoreCase(book)) {
                    book = "1jh";
                } else if ("2jo".equalsIgnoreCase(book)) {
                    book = "2jh";
                } else if ("3jo".equalsIgnoreCase(book)) {
                    book = "3jh";
                } else if ("jam".equalsIgnoreCase(book)) {
                    book = "jas";
                } else if ("phi".equalsIgnoreCase(book)) {
                    book = "philemon".equalsIgnoreCase(whole) ? "phm" : "php";
                } else if ("mar".equalsIgnoreCase(book)) {
                    book = "mrk";
                } else if ("nah".equalsIgnoreCase(book)) {
                    book = "nam";
                } else if ("joe".equalsIgnoreCase(book)) {
                    book = "jol";
                } else if ("son".equalsIgnoreCase(book)) {
                    book = "sng";
                } else if ("jud".equalsIgnoreCase(book) && !"jude".equalsIgnoreCase(whole)) {
                    book = "jdg";
                }
                return book;
            }

            @Override
            protected Intent build(BibleReference ref) {
                // isInstalled resolves this same URI, so the option counts as installed only if
                // some activity handles the youversion scheme.
                return new Intent(Intent.ACTION_VIEW, Uri.parse("youversion://bible?reference=" + name(ref)));
            }
        },
        MY_SWORD {
            @Override
            public String displayName() {
                return "MySword";
            }

            @Override
            protected Intent build(BibleReference ref) {
                // The explicit component means only that one activity can receive the intent. This
                // build reads ref.name, so a null ref throws here.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mysword.info/b?r=" + ref.name));
                intent.setComponent(ComponentName.unflattenFromString("com.riversoft.android.mysword/com.riversoft.android.mysword.MySwordLink"));
                return intent;
            }
        },
        WEB {
            @Override
            public String displayName() {
                return "Web";
            }

            @Override
            protected Intent build(BibleReference ref) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(ref.link));
            }

            // Any browser can open the link, so this choice never sends the user back to the
            // chooser.
            @Override
            public boolean canStart(Context context, BibleReference bibleReference) {
                return true;
            }
        };

        /**
         * Saved alongside every choice. resolve accepts YOU_VERSION, MY_SWORD and WEB only when
         * the saved version equals this one, so raising it makes those users choose again, while
         * BIBLE is accepted under any version.
         */
        static final int VERSION = 1;

        /**
         * Returns null when nothing is stored, when the name is unknown, or when a non-BIBLE name
         * has a different version. For example, "WEB" stored without a version reads back as -1
         * and yields null.
         */
        public static BibleApp resolve(Context context) {
            BibleApp result = null;
            SharedPreferences prefs = MyApplication.getSharedPreferences(context);
            String value = prefs.getString("bible", null);
            int version = prefs.getInt("bible_version", -1);
            if (BIBLE.name().equals(value)) {
                result = BIBLE;
            } else if (version == VERSION) {
                if (YOU_VERSION.name().equals(value)) {
                    result = YOU_VERSION;
                } else if (MY_SWORD.name().equals(value)) {
                    result = MY_SWORD;
                } else if (WEB.name().equals(value)) {
                    result = WEB;
                }
            }
            return result;
        }

        /**
         * Widens FutureTask's protected set to public so the dialog's click listeners can complete
         * it. Nothing here runs the dummy callable, so the future completes only through set, and
         * closing the dialog any other way leaves it pending.
         */
        private static class Result extends FutureTask<BibleApp> {
            public Result() {
                super(new Callable<BibleApp>() {
                    @Override
                    public BibleApp call() throws Exception {
                        return null;
                    }
                });
            }

            @Override
            public void set(BibleApp bibleApp) {
                super.set(bibleApp);
            }
        }

        /**
         * With no reference, a click only saves the choice and completes the future, and no app is
         * opened.
         */
        public static Future<BibleApp> promptAndSave(final Context context,
                                                     final Colorize colors) {
            return promptAndSave(context, colors, null);
        }

        public static Future<BibleApp> promptAndSave(final Context context,
                                                     final Colorize colors,
                                                     final BibleReference ref) {
            // Returns before the user chooses, and get() on the result blocks until a button is
            // clicked. Calling get on the UI thread would block the very thread that delivers that
            // click.
            final Result result = new Result();
            final AlertDialog dlg = buildDialog(context, ref, colors, result);
            dlg.show();
            return result;
        }

        /**
         * commit writes synchronously and keeps the name and the version together, which resolve
         * relies on. Storing null removes both keys, so resolve returns null and the next click
         * prompts again.
         */
        public static void store(Context context, BibleApp value) {
            if (value != null) {
                MyApplication.getSharedPreferences(context)
                        .edit()
                        .putString("bible", value.name())
                        .putInt("bible_version", VERSION)
                        .commit();
            } else {
                MyApplication.getSharedPreferences(context)
                        .edit()
                        .remove("bible")
                        .remove("bible_version")
                        .commit();
            }
        }

        private static AlertDialog buildDialog(final Context context,
                                               final BibleReference ref,
                                               Colorize colors,
                                               final Result future) {
            int messageId = 0;
            // (int)(Math.random()*99) gives 0 to 98, and %3 maps 33 of those values to each of 0,
            // 1 and 2, so one of the three messages is always picked. For example, 50 becomes 2.
            int random = ((int) (Math.random() * 99)) % 3;
            if (random == 0) {
                messageId = R.string.dlg_bible_message1;
            } else if (random == 1) {
                messageId = R.string.dlg_bible_message2;
            } else if (random == 2) {
                messageId = R.string.dlg_bible_message3;
            }

            LayoutInflater layoutInflater
                    = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the dialog supplies the container through setView.
            final View view = layoutInflater.inflate(R.layout.choose_bible, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, new ViewOptions(context).dialogTheme()))
                    .setTitle(R.string.dlg_bible_title)
                    .setView(view);
            // The dialog is created before the listeners are attached so that each listener can
            // dismiss it.
            final AlertDialog dlg = builder.create();

            ((TextView) view.findViewById(R.id.bible)).setText(messageId);
            view.findViewById(R.id.bible).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The future is set before store and start, so a waiting caller gets the
                    // answer even if start throws, and the choice is stored before the app opens.
                    future.set(BIBLE);
                    store(context, BIBLE);
                    if (ref != null) {
                        BIBLE.start(context, ref);
                    }
                    dlg.dismiss();
                }
            });
            view.findViewById(R.id.you_version).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    future.set(YOU_VERSION);
                    store(context, YOU_VERSION);
                    if (ref != null) {
                        YOU_VERSION.start(context, ref);
                    }
                    dlg.dismiss();
                }
            });
            view.findViewById(R.id.my_sword).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    future.set(MY_SWORD);
                    store(context, MY_SWORD);
                    if (ref != null) {
                        MY_SWORD.start(context, ref);
                    }
                    dlg.dismiss();
                }
            });
            view.findViewById(R.id.web).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    future.set(WEB);
                    store(context, WEB);
                    if (ref != null) {
                        WEB.start(context, ref);
                    }
                    dlg.dismiss();
                }
            });

            ((TextView) view.findViewById(R.id.bible)).setTextColor(0xFFF7F7F7);
            ((TextView) view.findViewById(R.id.you_version)).setTextColor(0xFFF7F7F7);
            ((TextView) view.findViewById(R.id.my_sword)).setTextColor(0xFFF7F7F7);
            ((TextView) view.findViewById(R.id.web)).setTextColor(0xFFF7F7F7);

            // The Bible and Web options always stay visible. These two appear only when
            // isInstalled finds a handler. With a null ref, build throws inside isInstalled, which
            // returns false, so both options are hidden.
            view.findViewById(R.id.you_version).setVisibility(YOU_VERSION.isInstalled(context, ref) ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.my_sword).setVisibility(MY_SWORD.isInstalled(context, ref) ? View.VISIBLE : View.GONE);
            return dlg;
        }

        protected abstract Intent build(BibleReference ref);

        public abstract String displayName();

        /**
         * Queries with the constant's own Intent and MATCH_DEFAULT_ONLY. Any Throwable, including
         * one thrown by build, is reported as not installed.
         */
        public boolean isInstalled(Context context, BibleReference ref) {
            try {
                List<ResolveInfo> list = context.getPackageManager()
                        .queryIntentActivities(this.build(ref), PackageManager.MATCH_DEFAULT_ONLY);
                return list != null && list.size() > 0;
            } catch (Throwable t) {
                return false;
            }
        }

        /**
         * Logs a tracker event named after the constant, then launches the intent. startActivity
         * throws if no activity matches the intent.
         */
        public void start(Context context, BibleReference ref) {
            Tracker.getInstance(context).event("Bible", this.name());
            context.startActivity(build(ref));
        }

        public boolean canStart(Context context, BibleReference bibleReference) {
            return this.isInstalled(context, bibleReference);
        }
    }

    /**
     * start and end come from Reference, and all three spans share that range with
     * INCLUSIVE_EXCLUSIVE bounds.
     */
    @Override
    public void setSpans(final Spannable s, final State state) {
        s.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(state.colors.link()), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Context context = widget.getContext();
                BibleApp bible = BibleApp.resolve(context);
                // A saved YouVersion or MySword choice whose app has since been removed fails
                // canStart and reopens the chooser. Passing this reference lets the newly chosen
                // app open the passage at once.
                if (bible != null && bible.canStart(context, BibleReference.this)) {
                    bible.start(context, BibleReference.this);
                } else {
                    // (re)configure Bible app
                    BibleApp.promptAndSave(context, state.colors, BibleReference.this);
                }
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

}
