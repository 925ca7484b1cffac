/*
 * Describes a failed request; the cause is null for a non-2xx status.
 */
package com.taldalio.CricketLiveLine;

public class ApiError extends Exception {
    public ApiError(String message, Throwable cause) {
        super(message, cause);
    }
}
