/*
 * Accepts requests and routes them onto a cache queue or a network queue, both
 * PriorityBlockingQueues ordered by Request.compareTo. add stamps each request with this queue, a
 * sequence number and a start marker, and keeps it in currentRequests. Cacheable requests are
 * keyed by URL, so only the first of several identical requests reaches the cache queue while the
 * rest are held in waitingRequests.
 */
package com.android.volley;

import android.os.SystemClock;

import com.android.volley.VolleyLog.MarkerLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request dispatch queue.
 * <p/>
 * Calling {@link #add(Request)} will enqueue the given Request either on the
 * cache queue or on the network queue.
 */
public final class RequestQueue {

    /**
     * The set of all requests currently being processed by this RequestQueue. A Request
     * will be in this set if it is waiting in any queue or currently being processed by
     * any dispatcher.
     */
    private Set currentRequests;

    /**
     * The queue of requests with the same cacheKey that are in flight
     */
    private Map waitingRequests;

    /**
     * The queue of requests that are going out to the cache.
     */
    private PriorityBlockingQueue cacheQueue;

    /**
     * The queue of requests that are going out to the network.
     */
    private PriorityBlockingQueue networkQueue;


    /**
     * Used for generating monotonically-increasing sequence numbers for requests.
     */
    private AtomicInteger sequenceGenerator;

    public RequestQueue() {
        currentRequests = new HashSet();
        waitingRequests = new HashMap();
        cacheQueue = new PriorityBlockingQueue();
        networkQueue = new PriorityBlockingQueue();
        sequenceGenerator = new AtomicInteger();
    }

    /**
     * Adds a Request to the dispatch queue(s).
     *
     * @param request The request to service
     * @return The passed-in request
     */
    public final Request add(Request request) {
        // Tag the request as belonging to this queue and add it to the set of current requests.
        request.queue = this;
        // currentRequests and waitingRequests are plain collections, so each one is locked on
        // itself while it is changed.
        synchronized (currentRequests) {
            currentRequests.add(request);
        }

        // Process requests in the order they are added.
        request.sequence = sequenceGenerator.incrementAndGet();

        // Record when the request entered the queue.
        if (MarkerLog.ENABLED) {
            request.eventLog.add("add-to-queue", Thread.currentThread().getId());
        } else if (request.requestBirthTime == 0) {
            request.requestBirthTime = SystemClock.elapsedRealtime();
        }

        // If the request is uncacheable, skip the cache queue and go straight
        // to the network.
        if (!request.shouldCache) {
            // Uncacheable requests are never recorded in waitingRequests, so every duplicate of
            // them goes to the network.
            networkQueue.add(request);
            return request;
        }


        // If there is no other request with the same cacheKey, put this request to the CacheQueue.
        // Otherwise adds this request to the waitingRequests.
        synchronized (waitingRequests) {
            String cacheKey = request.url;
            if (waitingRequests.containsKey(cacheKey)) {
                Queue stagedRequests = (Queue) waitingRequests.get(cacheKey);
                // The first follower finds the null marker and starts the list; later followers
                // append to it.
                if (stagedRequests == null) {
                    stagedRequests = new LinkedList();
                }
                stagedRequests.add(request);
                waitingRequests.put(cacheKey, stagedRequests);
                if (VolleyLog.DEBUG) {
                    VolleyLog.v("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
                }
            } else {
                // A null value marks the URL as in flight without allocating a list. Example:
                // three requests A, B and C for one URL leave A on the cache queue and the map
                // holding [B, C].
                waitingRequests.put(cacheKey, null);
                cacheQueue.add(request);
            }
            return request;
        }
    }

}
