/*
 * Starts MainActivity against ScoresApi and reads each list through StartApp.rows, which joins a
 * row's visible TextViews with " | ". One test serves the sample files and checks the service
 * start and the three lists' rows; the other answers every request with HTTP 500 and checks that
 * each list ends empty. Both tests wait for every list's progress bar to hide before reading.
 */
package com.taldalio.CricketLiveLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.DigitalIndiaApps.CricketLiveLine.R;
import com.DigitalIndiaApps.CricketLiveLine.xmpp.RoosterConnectionService;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start and the three lists, from answers of the tests' own scores API. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test before starting the activity, and stopped after it so port 80 is free.
     */
    HttpServer api;

    @After
    public void stopApi() {
        api.stop(0);
    }

    @Test
    public void startShowsTheThreeListsAndStartsTheChatService() throws Exception {
        // A null body makes ScoresApi answer each path with the sample file named by its last
        // segment.
        api = ScoresApi.serve(200, null);
        MainActivity activity = startAndAwaitAnswers();
        assertEquals(RoosterConnectionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Season rows have four parts; upcoming rows have five, because their null result hides
        // tv_result; completed rows add the result as a sixth.
        assertEquals(Arrays.asList(
                "Indian Premier League 2026 | IPL 2026 | 22nd Mar 2026 | India",
                "The Ashes 2026-27 | Ashes | 4th Dec 2026 | Australia",
                "Big Bash League 2026-27 | BBL | 14th Dec 2026 | Australia"),
                StartApp.rows(activity, R.id.fragment_seasons));
        // only the matches not started, in the API's order
        assertEquals(Arrays.asList(
                "3rd Test | Australia | England | Adelaide | 2026-12-17 10:30",
                "Match 4 | Melbourne Stars | Brisbane Heat | Melbourne | 2026-12-18 19:15"),
                StartApp.rows(activity, R.id.fragment_upcoming));
        // only the completed ones, the latest first, with their results
        assertEquals(Arrays.asList(
                "2nd Test | England | Australia | Brisbane | 2026-12-10 14:00 | England won by 45 runs",
                "1st Test | England | Australia | Perth | 2026-12-04 10:30 | Australia won by 6 wickets"),
                StartApp.rows(activity, R.id.fragment_completed));
    }

    @Test
    public void failingAnswerHidesTheProgressBarAndShowsNoRows() throws Exception {
        // A 500 makes ApiRequest report an ApiError for every list; the test expects each progress
        // bar to hide and no rows to appear.
        api = ScoresApi.serve(500, "{\"status\": \"false\"}");
        MainActivity activity = startAndAwaitAnswers();
        for (int list : StartApp.LISTS) {
            assertEquals(Collections.emptyList(), StartApp.rows(activity, list));
        }
    }

    /** Starts the app and waits until every list has its answer: its progress bar hides. */
    private MainActivity startAndAwaitAnswers() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the fragments have their
        // views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int list : StartApp.LISTS) {
            View progress = activity.getSupportFragmentManager().findFragmentById(list).getView()
                    .findViewById(R.id.progress_HistoryLoader);
            // Each list gets up to 30 s, and the lists are awaited one after another.
            assertTrue("no answer", StartApp.await(() -> progress.getVisibility() == View.GONE));
        }
        return activity;
    }
}
