/*
 * Runtime exception whose getMessage returns only the public message field.
 */
package com.evvelio.agorabaselib.network;

public class BusinessException extends RuntimeException {
    public String message;

    @Override
    public String getMessage() {
        return message;
    }
}
