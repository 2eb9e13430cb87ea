package com.android.volley;

/** Listener interface for errors. */
public interface h {
}
