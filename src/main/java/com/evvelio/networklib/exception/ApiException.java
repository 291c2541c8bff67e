package com.evvelio.networklib.exception;

import androidx.annotation.NonNull;

/**
 * A failed request: the server's state.msg, the HTTP reason phrase, or the local error's message.
 */
public class ApiException extends Exception {
    /**
     * Null becomes empty, so getMessage never returns null.
     */
    public ApiException(String message) {
        super(message != null ? message : "");
    }

    // Callers read the message as a non-null String.
    @NonNull
    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
