package com.android.volley;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Event log of a request: the markers it passes, with their thread and time; for debugging.
 */
class l {

    static boolean a = VolleyLog.DEBUG;

    private final List<String> markers = new ArrayList<String>();

    /** Records a marker with the thread that passed it and the time. */
    synchronized void a(String name, long threadId) {
        markers.add(name + " [" + threadId + "] " + SystemClock.elapsedRealtime());
    }
}
