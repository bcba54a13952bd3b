package com.amap.api.location.core;

/**
 * Stand-in for AMap's location error (outside SDK, not served): the error of a location fix; error code 0
 * means the fix succeeded.
 */
public class AMapLocException extends Exception {
    private final int errorCode;

    /** No error: error code 0. */
    public AMapLocException() {
        errorCode = 0;
    }

    /** A failed fix with the given message: error code 1. */
    public AMapLocException(String message) {
        super(message);
        errorCode = 1;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
