package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.Status of Google Play services: the outcome of a
 * call, code 0 for success.
 */
public final class Status implements Result {

    public static final Status SUCCESS = new Status(0, null);

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
