/*
 * Checks that each outcome of ApiRequest reaches the callback on the main thread, with answers
 * served by ScoresApi.
 */
package com.taldalio.CricketLiveLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    static final String URL = "http://scores.example/api/app/getMatchList";

    @Test
    public void answerReachesOnResponseOnTheMainThread() throws Exception {
        // A 200 answer with a JSON body arrives as the JSONObject itself.
        Object answer = fetchServed(200, "{\"status\": \"true\", \"data\": []}");
        assertEquals("true", ((JSONObject) answer).getString("status"));
    }

    @Test
    public void eachFailureReachesOnErrorSayingWhatFailed() throws Exception {
        assertTrue(fetchServed(404, "{}").toString().contains("answered HTTP 404"));
        assertTrue(fetchServed(200, "<html>Service Unavailable</html>").toString().contains("answered no JSON object"));
        // No server runs here, so the connection is refused and reaches onError through the
        // IOException path.
        assertTrue(fetch().toString().contains("failed: java.net.ConnectException"));
    }

    private static Object fetchServed(int status, String body) throws Exception {
        HttpServer api = ScoresApi.serve(status, body);
        try {
            return fetch();
        } finally {
            // Stopping in finally frees port 80 for the next server even when fetch fails.
            api.stop(0);
        }
    }

    /** What the request hands to its callback: the JSONObject or the ApiError, checked to arrive on the main thread. */
    private static Object fetch() throws InterruptedException {
        // A one-element array, since the anonymous callback can only write to an effectively final
        // variable.
        final Object[] result = new Object[1];
        ApiRequest.get(URL).setPriority(RequestPriority.MEDIUM).build().fetchJsonObject(new ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // A callback on another thread stores a string instead, which fails the caller's
                // cast or contains check.
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? response : "off the main thread";
            }

            @Override
            public void onError(ApiError error) {
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? error : "off the main thread";
            }
        });
        // If nothing arrives within 30 s, the result stays null.
        StartApp.await(() -> result[0] != null);
        return result[0];
    }
}
