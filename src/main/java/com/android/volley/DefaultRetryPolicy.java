package com.android.volley;

/** Default retry policy of a request. */
public class DefaultRetryPolicy implements RetryPolicy {
}
