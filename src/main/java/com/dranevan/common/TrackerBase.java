/*
 * Sends Google Analytics screen views and events through one Tracker created from the given key.
 * setLanguage and setTranslation store values that send attaches as custom dimensions to the very
 * next hit and then clears. So callers must set them immediately before the view or event call
 * they belong to. stop only flushes queued hits.
 */
package com.dranevan.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class TrackerBase {

    private final GoogleAnalytics analytics;
    private final Tracker tracker;
    /**
     * Pending dimension values for the next hit only; null means that dimension is not sent.
     */
    private String lang;
    private String translation;

    public TrackerBase(Context context, String gaKey) {

        // Get an instance of GoogleAnalytics for the given context.
        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(gaKey);
    }

    /**
     * Both values are reset after every hit, so a language set before one event never carries over
     * to later ones.
     */
    private void send(Object builder) {
        HitBuilders.send(tracker, builder, lang, translation);
        translation = null;
        lang = null;
    }

    public void start(Activity activity) {
        tracker.setScreenName(activity.getLocalClassName());
        send(new HitBuilders.AppViewBuilder());
    }

    /**
     * Dispatches queued local hits; it does not stop or close the tracker.
     */
    public void stop(Activity activity) {
        analytics.dispatchLocalHits();
    }

    public TrackerBase view(String location) {
        tracker.setScreenName(location);
        send(new HitBuilders.AppViewBuilder());
        return this;
    }

    /**
     * Uses the event name as its label too, and the three-argument form adds a value of 1.
     */
    public TrackerBase event(String category, String event) {
        return event(category, event, event);
    }

    public TrackerBase event(String category, String event, String label) {
        return event(category, event, label, 1);
    }

    public TrackerBase event(String category, String event, String label, long value) {
        send(new HitBuilders.EventBuilder(category, event).setLabel(label).setValue(value));
        return this;
    }

    public TrackerBase setTranslation(String translation) {
        this.translation = translation;
        return this;
    }

    public TrackerBase setLanguage(String lang) {
        this.lang = lang;
        return this;
    }

    /**
     * Subclassing the library's HitBuilders gives unqualified access to its nested HitBuilder
     * type. The Object passed in must be one of its builders, or the cast throws
     * ClassCastException.
     */
    private static class HitBuilders extends com.google.android.gms.analytics.HitBuilders {
        private static void send(Tracker t, Object o, String lang, String translation) {
            HitBuilder hb = (HitBuilder) o;
            // Dimension index 1 carries the translation and index 2 the language.
            if (translation != null) {
                hb.setCustomDimension(1, translation);
            }
            if (lang != null) {
                hb.setCustomDimension(2, lang);
            }
            t.send(hb.build());
        }
    }
}
