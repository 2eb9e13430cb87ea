/*
 * Base of a network request: holds the URL, error listener, retry policy and caching flag, plus
 * the sequence and queue that RequestQueue fills in. compareTo orders requests for the priority
 * queues, higher priority first and then lower sequence. toString prints a one-line summary. The
 * traffic-stats tag is fixed at construction from the URL's host.
 */
package com.android.volley;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyLog.MarkerLog;

/**
 * Base class for all network requests.
 */
public abstract class Request implements Comparable {

    /**
     * Event log for tracing the lifetime of this request; for debugging.
     */
    final MarkerLog eventLog = MarkerLog.ENABLED ? new MarkerLog() : null;

    /** Listener interface for errors. */
    private final Response.ErrorListener errorListener;

    /** Sequence number of this request, used to enforce FIFO ordering. */
    Integer sequence;

    /** The request queue this request is associated with. */
    RequestQueue queue;

    /** Whether or not responses to this request should be cached. */
    boolean shouldCache = true;

    /** Whether or not this request has been canceled. */
    public boolean canceled = false;

    /** Whether or not a response has been delivered for this request yet. */
    private boolean responseDelivered = false;

    /** The URL of this request. */
    final String url;

    /**
     * Set by RequestQueue.add from SystemClock.elapsedRealtime, but only when marker logging is
     * off and the value is still 0.
     */
    long requestBirthTime = 0;


    /** The retry policy for this request. */
    protected RetryPolicy retryPolicy;

    /**
     * The cache entry currently being processed for this request.
     */
    private Cache.Entry cacheEntry = null;

    private final int defaultTrafficStatsTag;

    private final int trafficStatsTag;

    /**
     * Creates a new request with the given URL and error listener.
     * The traffic stats tag is derived from the hash code of the URL's host.
     */
    public Request(String url, Response.ErrorListener listener) {

        defaultTrafficStatsTag = 0;
        this.url = url;

        this.errorListener = listener;
        retryPolicy = new DefaultRetryPolicy();

        int tag = 0;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String host = uri.getHost();
                if (host != null) {
                    // The tag is the host's hashCode; an empty URL or one without a host keeps 0.
                    tag = host.hashCode();
                }
            }
        }
        trafficStatsTag = tag;
    }

    /** Priority of a request, lowest first. */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH
    }

    /**
     * Returns the priority of this request; {@link Priority#NORMAL} by default.
     */
    public Priority getPriority() {
        return Priority.NORMAL;
    }


    /**
     * Compares this request with another request
     *
     * @param other the request to compare
     * @return the comparison result
     */
    @Override
    public int compareTo(Object other) {

        // other must be a Request, and both requests must have been added to a RequestQueue,
        // because an unset sequence is null and intValue would throw. Example: HIGH (ordinal 2)
        // against NORMAL (ordinal 1) gives 1 - 2 = -1, so HIGH sorts first; two NORMAL requests
        // with sequences 3 and 5 give -2.
        Request otherRequest = (Request) other;
        Priority left = this.getPriority();
        Priority right = otherRequest.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ?
                this.sequence.intValue() - otherRequest.sequence.intValue() :
                right.ordinal() - left.ordinal();
    }


    @Override
    public String toString() {
        // Negative tags print in their unsigned hex form, e.g. -1 gives 0xffffffff.
        String trafficStatsTag = "0x" + Integer.toHexString(this.trafficStatsTag);
        return (this.canceled ? "[X] " : "[ ] ") + this.url + " " + trafficStatsTag + " "
                + getPriority() + " " + this.sequence;
    }
}
