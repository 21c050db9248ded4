/*
 * Measures elapsed milliseconds of uptime, which excludes deep sleep. Call start first;
 * elapsedTime stops the clock itself and overwrites any earlier stop.
 */
package ru.melvomex.goodapps1.util;

import android.os.SystemClock;

public class Stopwatch {

    long mStart;
    long mEnd;

    public void start() {
        mStart = SystemClock.uptimeMillis();
    }

    public void stop() {
        mEnd = SystemClock.uptimeMillis();
    }

    public long elapsedTime() {
        stop();
        return mEnd - mStart;
    }
}
