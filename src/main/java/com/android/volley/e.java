package com.android.volley;

/** Priority of a request, lowest first. */
public enum e {
    LOW,
    NORMAL,
    HIGH
}
