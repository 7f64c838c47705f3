/*
 * Runs MainActivity under Robolectric with view intents and checks the routes its Flutter engine's
 * navigation channel records. A lesson link becomes the initial route, a later lesson link is
 * pushed after it, and a non-lesson link leaves the default route "/". It also checks that the
 * activity, app and support plugins are registered on the engine.
 */
package com.dranevan.sabbathschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dranevan.SabbathSchool.TestApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.flutter.embedding.engine.FlutterEngine;
import plugins.ActivityPlugin;
import plugins.AppPlugin;
import plugins.SupportPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The link as the system delivers it: resolved through the manifest's intent filter.
     */
    private static Intent link(String url) {
        // The browsable category makes the intent look like a link opened from a browser, which
        // web-link intent filters match against.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when nothing claims the link, so this line throws if the
        // manifest stops matching it.
        intent.setComponent(TestApp.app().getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        return intent;
    }

    @Test
    public void lessonLinksBecomeTheFirstRouteOrArePushed() {
        // setup() takes the activity through onCreate, so the engine and its initial route exist
        // before the checks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                link("https://lessons.example/lesson/2026-04/03")).setup();
        FlutterEngine engine = controller.get().getFlutterEngine();
        assertEquals(Arrays.asList("/lesson/2026-04/03"), engine.getNavigationChannel().getRoutes());
        assertTrue(engine.getPlugins().has(ActivityPlugin.class));
        assertTrue(engine.getPlugins().has(AppPlugin.class));
        assertTrue(engine.getPlugins().has(SupportPlugin.class));

        // newIntent goes to the running activity and its same engine, so the route is added after
        // the first one rather than replacing it.
        controller.newIntent(link("https://lessons.example/lesson/2026-04/04"));
        assertEquals(Arrays.asList("/lesson/2026-04/03", "/lesson/2026-04/04"), engine.getNavigationChannel().getRoutes());

        // No category or explicit resolution here, and the path is not under /lesson/, so the
        // activity falls back to "/".
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lessons.example/about"));
        FlutterEngine plain = Robolectric.buildActivity(MainActivity.class, other).setup().get().getFlutterEngine();
        assertEquals(Arrays.asList("/"), plain.getNavigationChannel().getRoutes());
    }
}
