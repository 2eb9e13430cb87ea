package com.android.volley;

/** Cache of request responses. */
public interface Cache {

    /** Cache entry of a request. */
    class Entry {
    }
}
