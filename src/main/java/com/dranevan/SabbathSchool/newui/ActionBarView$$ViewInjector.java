/*
 * Binds the toolbar and image child views of an ActionBarView into its fields by id.
 * findRequiredView fails with the given field description when an id is absent, and reset clears
 * both fields.
 */
package com.dranevan.SabbathSchool.newui;

import android.view.View;

import butterknife.ButterKnife;

import com.dranevan.SabbathSchool.R;

public class ActionBarView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.dranevan.SabbathSchool.newui.ActionBarView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (android.support.v7.widget.Toolbar) view;
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = (android.widget.ImageView) view;
    }

    /**
     * Drops the view references so a detached bar holds none.
     */
    public static void reset(com.dranevan.SabbathSchool.newui.ActionBarView target) {
        target.toolbar = null;
        target.image = null;
    }
}
