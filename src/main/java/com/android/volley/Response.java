package com.android.volley;

/** Response of a request. */
public class Response {

    /** Listener interface for errors. */
    public interface ErrorListener {
    }
}
