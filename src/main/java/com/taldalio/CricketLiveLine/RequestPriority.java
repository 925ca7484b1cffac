/*
 * Maps each request priority to the Java thread priority ApiRequest gives its thread.
 */
package com.taldalio.CricketLiveLine;

public enum RequestPriority {
    MEDIUM(Thread.NORM_PRIORITY);

    final int threadPriority;

    RequestPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
