/*
 * Receives one ApiRequest's outcome: the parsed JSON object or the ApiError.
 */
package com.taldalio.CricketLiveLine;

import org.json.JSONObject;

public interface ApiCallback {
    void onResponse(JSONObject response);

    void onError(ApiError error);
}
