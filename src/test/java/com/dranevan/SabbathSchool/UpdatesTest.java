/*
 * Tests how the app fetches quarters from an update server. Cases cover a missing lesson
 * downloaded at start followed by a restart, and the unavailable, available and no-network panes.
 * They also cover a background updater that replaces an installed quarter only with a newer
 * version. TestApp.serve publishes a temporary folder and sets the "updates.url" system property.
 * offerAndKeepVersion1 instead runs a JDK HttpServer that lists version 2 and then fails the
 * download in one of three ways, checking each time that version 1 stays installed.
 */
package com.dranevan.SabbathSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;

import com.dranevan.SabbathSchool.updates.BackgroundUpdater;
import com.dranevan.SabbathSchool.updates.UpdateMeta;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    /**
     * Runs after every test, so a failing test does not leave the server running or the property
     * pointing at it.
     */
    @After
    public void stopServer() {
        TestApp.stopServing();
    }

    private static File served() throws Exception {
        return TestApp.serve(Files.createTempDirectory("served").toFile());
    }

    /**
     * page() is null until the pager exists, so this waits for a page that holds the pane and
     * shows it.
     */
    private static void waitForPane(int pane) {
        TestApp.waitFor("the pane", () -> {
            View page = TestApp.page();
            return page != null && page.findViewById(pane) != null && page.findViewById(pane).getVisibility() == View.VISIBLE;
        });
    }

    /**
     * Today's lesson is recognised by its toolbar title, which quarter() sets to "Day " followed
     * by the date.
     */
    private static void waitForToday() {
        TestApp.waitFor("today's lesson", () -> TestApp.page() != null
                && TestApp.title(TestApp.page()).equals("Day " + LocalDate.now()));
    }

    @Test
    public void aMissingLessonIsFetchedAndTheAppRestartsWithIt() throws Exception {
        // The quarter exists only on the server. After the restart it must also be in quartersDir
        // under the same name.
        TestApp.quarter(TestApp.saturday(), 1, 1, "").write(new File(served(), "today.zip"));
        TestApp.startAtToday();
        // the pager is built from the lessons at hand when the activity starts: only a restart shows it
        waitForToday();
        assertTrue(new File(TestApp.quartersDir(), "today.zip").isFile());
    }

    /**
     * The loader for regular lessons, whose resolver gives the installed metadata.
     */
    private static com.dranevan.SabbathSchool.model.LessonLoader loader() {
        return com.dranevan.SabbathSchool.model.LessonLoader.get(TestApp.app(),
                com.dranevan.SabbathSchool.model.LessonLoader.LessonType.REGULAR);
    }

    @Test
    public void nothingOnTheServerThenCheckAgainThenAFailedDownload() throws Exception {
        File folder = served();
        TestApp.startAtToday();
        // With an empty served folder the unavailable pane shows, and its notify button opens the
        // signup address.
        waitForPane(R.id.unavailable);
        TestApp.page().findViewById(R.id.notify).performClick();
        assertEquals("http://signup.example/notify", shadowOf(TestApp.app()).getNextStartedActivity().getDataString());

        // Once the quarter is on the server, try again shows the checking pane at once and then
        // the available pane.
        TestApp.quarter(TestApp.saturday(), 1, 1, "").write(new File(folder, "today.zip"));
        TestApp.page().findViewById(R.id.try_again).performClick();
        assertEquals(View.VISIBLE, TestApp.page().findViewById(R.id.checking).getVisibility());
        waitForPane(R.id.available);

        // With the server gone, the update button must end on the no-network pane.
        TestApp.stopServing();
        TestApp.page().findViewById(R.id.update).performClick();
        waitForPane(R.id.no_net);
    }

    private static int installedVersion() {
        // The version of the first entry in the metadata that UpdateMeta loads from the installed
        // quarters.
        return UpdateMeta.load(loader().getResolver())[0].version;
    }

    /**
     * The updater's work runs on a real thread, so the main looper is pumped until the task
     * reports FINISHED. The task is returned so that callers can read its result with get().
     */
    private static BackgroundUpdater runBackgroundUpdate() {
        BackgroundUpdater task = new BackgroundUpdater(TestApp.shown());
        task.execute();
        TestApp.waitFor("the background update", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task;
    }

    @Test
    public void theBackgroundUpdateFetchesOnlyANewerVersion() throws Exception {
        File folder = served();
        TestApp.install(TestApp.quarter(TestApp.saturday(), 1, 1, ""), "today.zip");
        // The server and the device hold the same version 1, so the update must start no activity
        // and leave the version unchanged.
        TestApp.quarter(TestApp.saturday(), 1, 1, "").write(new File(folder, "today.zip"));
        TestApp.startAtToday();
        waitForToday();
        runBackgroundUpdate();
        assertNull(shadowOf(TestApp.app()).peekNextStartedActivity());
        assertEquals(1, installedVersion());

        // started again from the launcher while the loader still holds version 1 open
        TestApp.quarter(TestApp.saturday(), 1, 2, "").write(new File(folder, "today.zip"));
        // With version 2 on the server, this launch must lead to a new SabbathSchoolActivity being
        // started, after which version 2 is installed.
        TestApp.startAtToday();
        TestApp.waitFor("the restart", () -> shadowOf(TestApp.app()).peekNextStartedActivity() != null);
        assertEquals(SabbathSchoolActivity.class.getName(),
                shadowOf(TestApp.app()).peekNextStartedActivity().getComponent().getClassName());
        waitForToday();
        assertEquals(2, installedVersion());
    }

    /**
     * Replies with the status and the UTF-8 body, and sets the content length to the byte count of
     * the body.
     */
    private static HttpHandler answer(int status, String body) {
        return exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        };
    }

    /**
     * Offers version 2 of this week's quarter under the name and answers for it with the handler;
     * with no handler, the network drops once the listing is sent. The app keeps version 1.
     */
    private static void offerAndKeepVersion1(String name, HttpHandler quarter) throws Exception {
        LocalDate saturday = TestApp.saturday();
        String listing = "{\"" + name + "\":{\"lang\":\"en\",\"start\":\"" + saturday + "\",\"end\":\""
                + saturday.plusDays(6) + "\",\"weeks\":1,\"version\":2}}";
        // Port 0 takes any free loopback port, and the updates URL below is built from the port
        // actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/updates/updates.json", exchange -> {
            answer(200, listing).handle(exchange);
            // With no quarter handler, stop(0) runs right after the listing is written, so the
            // download request that follows cannot connect.
            if (quarter == null) {
                server.stop(0);
            }
        });
        if (quarter != null) {
            server.createContext("/updates/" + name, quarter);
        }
        server.start();
        System.setProperty("updates.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/updates/");
        try {
            // The updater must report false. The finally block stops the server even if this
            // assertion fails, and afterwards no restart and version 1 are checked.
            assertEquals(Boolean.FALSE, runBackgroundUpdate().get());
        } finally {
            server.stop(0);
        }
        assertNull(shadowOf(TestApp.app()).peekNextStartedActivity());
        assertEquals(1, installedVersion());
    }

    @Test
    public void theBackgroundUpdateKeepsTheQuarterOnAFailedDownloadOrANameOutsideItsFolder() throws Exception {
        TestApp.install(TestApp.quarter(TestApp.saturday(), 1, 1, ""), "today.zip");
        TestApp.startAtToday();
        waitForToday();
        // Three failures in turn: a 404, a server that is gone after the listing, and a name that
        // climbs out of the folder. The last must create no file beside quartersDir.
        offerAndKeepVersion1("today.zip", answer(404, "Not Found"));
        offerAndKeepVersion1("today.zip", null);
        offerAndKeepVersion1("../escaped.zip", answer(200, "a quarter"));
        assertFalse(new File(TestApp.quartersDir().getParentFile(), "escaped.zip").exists());
    }
}
