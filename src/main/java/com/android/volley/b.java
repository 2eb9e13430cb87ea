package com.android.volley;

/** Cache entry of a request. */
public class b {
}
