/*
 * A dialog whose content view is inflated from the layout a subclass names, leaving each subclass
 * to pick only its layout.
 */
package com.dranevan.SabbathSchool.newui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog that shows the layout its subclass names.
 */
public abstract class ThanksFragment extends DialogFragment {

    protected abstract int getLayoutResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to its dialog
        // itself.
        return inflater.inflate(getLayoutResource(), container, false);
    }
}
