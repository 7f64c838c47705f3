/*
 * Shows a first-run dialog once per install. launchFirstRun shows it when the "first_run"
 * preference is true or unset and reports whether it did; dismissing it stores false with a
 * synchronous commit. If the fragment has no activity at dismissal, the flag stays set and the
 * dialog will show again.
 */
package com.dranevan.SabbathSchool.newui;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.R;

public class FirstRunFragment extends ThanksFragment {
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_first_run;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            MyApplication.getSharedPreferences(getActivity()).edit()
                    .putBoolean("first_run", false)
                    .commit();
        }
    }

    public static boolean launchFirstRun(FragmentActivity activity) {
        if (MyApplication.getSharedPreferences(activity).getBoolean("first_run", true)) {
            new FirstRunFragment().show(activity.getSupportFragmentManager(), "first_run");
            return true;
        } else {
            return false;
        }
    }
}
