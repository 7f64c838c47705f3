package com.dranevan.SabbathSchool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dranevan.SabbathSchool.utils.DateTime;

import updateserver.QuarterZip;
import updateserver.UpdateServer;

/**
 * Drives the app as its users do: the launcher intent through the manifest, the main looper run
 * while the app's background work finishes, restarts followed.
 */
public final class TestApp {
    private TestApp() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; the app's tasks run on real threads.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    private static ActivityController<? extends Activity> shown;

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            shown = controller;
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static ActivityController<? extends Activity> controller() {
        shown();
        return shown;
    }

    /**
     * The activity on screen: where the app restarted itself, the new one.
     */
    public static Activity shown() {
        Intent next = shadowOf(app()).peekNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(SabbathSchoolActivity.class.getName())) {
            shadowOf(app()).getNextStartedActivity();
            start(next);
        }
        return shown.get();
    }

    public static File quartersDir() {
        return app().getDir("quarters", Context.MODE_PRIVATE);
    }

    public static LocalDate saturday() {
        return QuarterZip.thisSaturday();
    }

    /**
     * A quarter of the given weeks from the given Saturday: each day's lesson titled "Day <date>"
     * with the given blocks.
     */
    public static QuarterZip quarter(LocalDate saturday, int weeks, int version, String blocks) {
        QuarterZip quarter = new QuarterZip("en", saturday, weeks, version);
        for (int day = 0; day < weeks * 7; day++) {
            LocalDate date = saturday.plusDays(day);
            quarter.lesson(date, "{\"color\":\"#3366AA\",\"header\":\"Header " + date + "\",\"title\":\"Day " + date
                    + "\",\"doc\":[" + blocks + "]}");
        }
        return quarter;
    }

    private static UpdateServer server;
    private static final String NO_SERVER = System.getProperty("updates.url");

    /**
     * Serves the folder through the update server stand-in and points the app at it.
     */
    public static File serve(File folder) {
        try {
            folder.mkdirs();
            server = new UpdateServer(folder, 0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("updates.url", server.getUrl());
        return folder;
    }

    public static void stopServing() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.setProperty("updates.url", NO_SERVER);
    }

    public static byte[] picture() {
        try {
            return java.nio.file.Files.readAllBytes(new File(System.getProperty("stubs.dir"), "sample/picture.png").toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static File install(QuarterZip quarter, String name) {
        try {
            return quarter.write(new File(quartersDir(), name));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app from its launcher at today's page, also on a Saturday morning.
     */
    public static SabbathSchoolActivity startAtToday() {
        String today = new DateTime(Calendar.getInstance()).toString();
        MyApplication.getSharedPreferences(app()).edit()
                .putBoolean("first_run", false)
                .putString("lastview_sabbath", today)
                .putString("lastview_date", today)
                .commit();
        return start(launcherIntent());
    }

    public static View page() {
        return currentPage(shown());
    }

    public static String title(View page) {
        return String.valueOf(((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * Picks a menu item on the current page's action bar.
     */
    public static void menu(int id) {
        waitFor("the menu", () -> ((Toolbar) page().findViewById(R.id.toolbar)).getMenu().findItem(id) != null);
        ((Toolbar) page().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * The view of the pager's current page, once the pager has made it.
     */
    public static View currentPage(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        if (pager == null || pager.getChildCount() == 0) {
            return null;
        }
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView();
    }

    /**
     * The column of a lesson page's block views, under the header bubble.
     */
    public static ViewGroup blocks(View page) {
        ViewGroup scroll = (ViewGroup) ((ViewGroup) page.findViewById(R.id.content)).getChildAt(0);
        return (ViewGroup) scroll.getChildAt(0);
    }

    /**
     * The texts of the shown text views under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
