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
        HttpServer api = ScoresApi.serve(200, "{\"status\": \"true\", \"data\": []}");
        try {
            assertEquals("true", ((JSONObject) fetch(URL)).getString("status"));
        } finally {
            api.stop(0);
        }
    }

    @Test
    public void eachFailureReachesOnErrorSayingWhatFailed() throws Exception {
        HttpServer api = ScoresApi.serve(404, "{}");
        try {
            assertTrue(fetch(URL).toString().contains("answered HTTP 404"));
        } finally {
            api.stop(0);
        }
        api = ScoresApi.serve(200, "<html>Service Unavailable</html>");
        try {
            assertTrue(fetch(URL).toString().contains("answered no JSON object"));
        } finally {
            api.stop(0);
        }
        assertTrue(fetch(URL).toString().contains("failed: java.net.ConnectException"));
    }

    /** What the request hands to its callback: the JSONObject or the ApiError, checked to arrive on the main thread. */
    private static Object fetch(String url) throws InterruptedException {
        final Object[] result = new Object[1];
        ApiRequest.get(url).setPriority(RequestPriority.MEDIUM).build().fetchJsonObject(new ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? response : "off the main thread";
            }

            @Override
            public void onError(ApiError error) {
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? error : "off the main thread";
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            StartApp.idle(20);
        }
        return result[0];
    }
}
