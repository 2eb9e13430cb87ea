package com.android.volley;

/** Retry policy of a request. */
public interface RetryPolicy {
}
