/*
 * Binds the action bar, content frame, root and floating button of a DocumentFragmentBase into its
 * fields by id. Each lookup fails with the named field description when the view is absent, and
 * reset sets all four fields back to null.
 */
package com.dranevan.SabbathSchool.newui;

import android.view.View;

import butterknife.ButterKnife;

import com.dranevan.SabbathSchool.R;

public class DocumentFragmentBase$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.dranevan.SabbathSchool.newui.DocumentFragmentBase target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.action_bar, "field 'actionBar'");
        target.actionBar = (com.dranevan.SabbathSchool.newui.ActionBarView) view;
        view = finder.findRequiredView(source, R.id.content, "field 'content'");
        target.content = (android.widget.FrameLayout) view;
        view = finder.findRequiredView(source, R.id.root, "field 'root'");
        target.root = view;
        target.fab = (com.shamanland.fab.FloatingActionButton) finder.findRequiredView(source, R.id.fab, "field 'fab'");
    }

    public static void reset(com.dranevan.SabbathSchool.newui.DocumentFragmentBase target) {
        target.actionBar = null;
        target.content = null;
        target.root = null;
        target.fab = null;
    }
}
