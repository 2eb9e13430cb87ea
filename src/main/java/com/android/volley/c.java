package com.android.volley;

/** Default retry policy of a request. */
public class c implements j {
}
