/*
 * Shows a placeholder page for a date with no lesson and checks in the background whether a lesson
 * update exists for that date and the active language. It can then download the update and restart
 * the app. The check runs as loader 0 through UpdateCheckLoader, its result lands in um, and
 * updateView maps um to one of six panes through showPane. tries counts finished checks and
 * tracked records that track() was called. The first check that finds an update starts update
 * automatically, but only once tracking has happened, whichever of the two comes last.
 */
package com.dranevan.SabbathSchool.newui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.R;
import com.dranevan.SabbathSchool.SabbathSchoolActivity;
import com.dranevan.SabbathSchool.model.LessonDocument;
import com.dranevan.SabbathSchool.model.LessonLoader;
import com.dranevan.SabbathSchool.updates.UpdateMeta;
import com.dranevan.SabbathSchool.updates.Updater;
import com.dranevan.SabbathSchool.utils.ConfigHandler;
import com.dranevan.SabbathSchool.utils.DateTime;

import java.io.File;

import org.json.JSONException;

public class UnavailableFragment extends DocumentFragmentBase implements LoaderManager.LoaderCallbacks<UpdateMeta> {
    /**
     * Count of finished checks; it is passed to each new loader so that only retries get the
     * minimum visible delay.
     */
    private int tries;
    private boolean tracked;
    /**
     * Null while no check has finished, otherwise NONE, ERROR or real update metadata.
     */
    private UpdateMeta um;

    /**
     * The date goes into the arguments, which are later handed to the loader as args so
     * loadInBackground can read it back under the same "date" key.
     */
    public static UnavailableFragment newInstance(DateTime date) {
        UnavailableFragment lf = new UnavailableFragment();
        Bundle b = new Bundle();
        b.putSerializable("date", date);
        lf.setArguments(b);
        return lf;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // forceLoad is needed because an AsyncTaskLoader does not start loading by itself; without
        // it the check would never run.
        getLoaderManager().initLoader(0, getArguments(), this).forceLoad();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so the panes match a result that may have arrived before the
        // view was built.
        updateView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        // Clears the base content so only the unavailable layout shows; inflating with attach set
        // to true adds it to scroll, while ButterKnife binds against the full base view returned
        // by super.
        scroll.removeAllViews();
        View view = inflater.inflate(R.layout.fragment_unavailable, scroll, true);
        theme(view);
        ButterKnife.inject(this, ret);
        return ret;
    }

    /**
     * Walks the view tree recursively; plain text views always take the palette's text color, but
     * buttons take it only in night mode, so day-mode buttons keep their own style.
     */
    private void theme(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                theme(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof Button) {
            if (state.viewOptions.nightMode) {
                ((TextView) view).setTextColor(state.colors.text());
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(state.colors.text());
        } else if (view instanceof ProgressBar) {
        }
    }

    @Override
    protected LessonDocument loadDocument() {
        // A fixed grey document; its color is what State parses to build the palette that theme
        // uses.
        return new LessonDocument("#777777", null, "Lesson Updater");
    }

    @Override
    protected boolean getForceImage() {
        return false;
    }

    @Override
    protected LessonLoader.LessonType getLessonType() {
        return null;
    }

    @Override
    protected String getKey() {
        // Also serves as the tracker name, so each date is tracked as its own "unavailable/" page.
        return "unavailable/" + getDate().toString();
    }

    @Override
    public Loader<UpdateMeta> onCreateLoader(int id, Bundle args) {
        return new UpdateCheckLoader(getActivity(), args, tries);
    }

    @Override
    public void onLoadFinished(Loader<UpdateMeta> loader, UpdateMeta data) {
        um = data;
        // Incremented before tryUpdating runs, so its tries == 1 test holds only after the first
        // completed check.
        tries++;
        // When tracked and an update was started, the updating pane set by update is left alone;
        // otherwise the pane is refreshed from um.
        if (!tracked || !tryUpdating()) {
            updateView();
        }
    }

    @Override
    public void onLoaderReset(Loader<UpdateMeta> loader) {
    }

    @Override
    public void track() {
        super.track();
        tracked = true;
        // Covers a check that finished before tracking; if tracking comes first, onLoadFinished
        // makes this call instead.
        tryUpdating();
    }

    protected boolean tryUpdating() {
        boolean ret = false;
        // Only the first result, and only one naming a real update, qualifies; results from later
        // try-again checks need the update button.
        if (tries == 1 && um != null && um != UpdateMeta.NONE && um != UpdateMeta.ERROR) {
            ret = true;
            update(null);
        }
        return ret;
    }

    private void updateView() {
        if (getView() == null) {
            return;
        }
        if (um == null) {
            // With no result yet, a started loader means a check is running; otherwise the user is
            // offered a button to start one.
            Loader<Object> l = getLoaderManager().getLoader(0);
            if (l != null && l.isStarted()) {
                showPane(R.id.checking);
            } else {
                showPane(R.id.can_check);
            }
        } else if (um == UpdateMeta.NONE) {
            showPane(R.id.unavailable);
        } else if (um == UpdateMeta.ERROR) {
            showPane(R.id.no_net);
        } else {
            showPane(R.id.available);
        }
    }

    /**
     * Hides all six panes and then shows the chosen one, so exactly one is visible. The spinner
     * shows only while checking or updating, and it goes INVISIBLE rather than GONE so its space
     * is kept. getView() must be non-null here.
     */
    private void showPane(int resid) {
        getView().findViewById(R.id.checking).setVisibility(View.GONE);
        getView().findViewById(R.id.can_check).setVisibility(View.GONE);
        getView().findViewById(R.id.unavailable).setVisibility(View.GONE);
        getView().findViewById(R.id.no_net).setVisibility(View.GONE);
        getView().findViewById(R.id.available).setVisibility(View.GONE);
        getView().findViewById(R.id.updating).setVisibility(View.GONE);
        getView().findViewById(resid).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.progress).setVisibility(
                resid == R.id.checking || resid == R.id.updating ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Static so it holds no reference to the fragment; it captures the activity, the args and the
     * try count when it is created.
     */
    private static class UpdateCheckLoader extends AsyncTaskLoader<UpdateMeta> {
        private final Activity activity;
        private final Bundle args;
        private final int tries;

        public UpdateCheckLoader(Activity activity, Bundle args, int tries) {
            super(activity);
            this.activity = activity;
            this.args = args;
            this.tries = tries;
        }

        @Override
        public UpdateMeta loadInBackground() {
            String lang = MyApplication.getActiveLanguage(activity);
            DateTime date = (DateTime) args.getSerializable("date");
            long start = System.nanoTime();
            UpdateMeta um = null;
            try {
                // A JSON failure maps to ERROR and a null result maps to NONE; other exceptions
                // propagate after the finally block.
                um = updater.getAvailableForRange(lang, date);
            } catch (JSONException e) {
                um = UpdateMeta.ERROR;
            } finally {
                if (um == null) {
                    um = UpdateMeta.NONE;
                }
                long end = System.nanoTime();
                // On retries, keep the check visible for a short while
                if (tries > 0) {
                    try {
                        // Pads the whole check to about one second, but always sleeps at least 250
                        // ms. A check taking 300 ms sleeps 700 ms, and one taking 900 ms sleeps
                        // 250 ms.
                        Thread.sleep(Math.max(250, 1000 - (end - start) / 1000000), 0);
                    } catch (InterruptedException ex) {
                    }
                }
            }
            return um;
        }

        private Updater updater = new Updater();
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.check, R.id.try_again, R.id.try_again2})
    @Optional
    public void checkForUpdates(View view) {
        // Clearing um and destroying loader 0 makes initLoader build a fresh UpdateCheckLoader
        // with the current tries instead of handing back the finished one.
        um = null;
        getLoaderManager().destroyLoader(0);
        getLoaderManager().initLoader(0, getArguments(), this).forceLoad();
        updateView();
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.notify, R.id.notify2})
    @Optional
    public void signUpNotify(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://signup.example/notify"));
        // Opens the sign-up page in whatever app handles ACTION_VIEW for it.
        getActivity().startActivity(intent);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.update)
    @Optional
    public void update(View view) {
        // Downloads the file named in um into the regular lesson loader's updates directory on a
        // background thread; any exception leaves the result null, which counts as failure.
        new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... objects) {
                Boolean result = null;
                try {
                    File dir = LessonLoader.get(getActivity(), LessonLoader.LessonType.REGULAR).updatesDirectory();
                    result = new Updater().download(um.name, new File(dir, um.name));
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean o) {
                final boolean success = o != null && o.booleanValue();
                FragmentActivity context = getActivity();
                // The fragment may have been detached during the download, in which case nothing
                // is shown.
                if (context == null) {
                    return;
                }
                Toast.makeText(context, success ? "Update successful, restarting app." : "Update failed!", Toast.LENGTH_SHORT).show();
                if (success) {
                    SabbathSchoolActivity ssActivity = (SabbathSchoolActivity) getActivity();
                    if (ssActivity != null) {
                        // Relaunches the hosting activity with a cleared task, then has
                        // ConfigHandler restart the app.
                        Intent intent = new Intent(ssActivity, ssActivity.getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ssActivity.finish();
                        ssActivity.startActivity(intent);
                    }
                    ConfigHandler.restart(context);
                } else {
                    // A failed download shows the no-network pane, where try again is offered.
                    showPane(R.id.no_net);
                }
            }
        }.execute();
        // Set right after the task starts, so the updating pane and spinner stay up until
        // onPostExecute replaces them.
        showPane(R.id.updating);
    }

    @Override
    protected String getTrackerName() {
        return getKey();
    }
}
