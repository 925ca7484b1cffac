/*
 * Fetches a URL with an HTTP GET and parses the body as one JSON object, on a new thread for each
 * fetchJsonObject call. get, setPriority and build only configure the same instance, and
 * fetchJsonObject then starts the thread at the chosen priority. fetch does the request, and its
 * result or ApiError is posted to a Handler on the main looper, so whichever callback method runs,
 * runs on the main thread. A status outside 2xx, an IOException and a body that is not a JSON
 * object each become an ApiError whose message names the URL.
 */
package com.taldalio.CricketLiveLine;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/** A GET request run on its own thread; its answer reaches the callback on the main thread. */
public class ApiRequest {
    private final String url;
    private RequestPriority priority = RequestPriority.MEDIUM;

    private ApiRequest(String url) {
        this.url = url;
    }

    public static ApiRequest get(String url) {
        return new ApiRequest(url);
    }

    public ApiRequest setPriority(RequestPriority priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Returns the same instance; nothing is copied or validated.
     */
    public ApiRequest build() {
        return this;
    }

    public void fetchJsonObject(final ApiCallback callback) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject response = fetch();
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (final ApiError error) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(error);
                        }
                    });
                }
            }
        });
        thread.setPriority(priority.threadPriority);
        thread.start();
    }

    private JSONObject fetch() throws ApiError {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                // Integer division keeps only the status class: 204 / 100 is 2 and passes, while
                // 404 / 100 is 4 and throws.
                if (code / 100 != 2) {
                    // ApiError is not an IOException, so it passes through the catch below with
                    // its message unchanged.
                    throw new ApiError("GET " + url + " answered HTTP " + code, null);
                }
                body = read(connection.getInputStream());
            } finally {
                // Disconnects on every path, the error status included, before the body is parsed.
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new ApiError("GET " + url + " failed: " + e, e);
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new ApiError("GET " + url + " answered no JSON object: " + e.getMessage(), e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
