/*
 * Carries a subclass's verdict on a reply: a type code, an expired flag and optionally the body
 * text.
 */
package com.evvelio.networklib.model;

public class ExpiredInfo {
    private int expiredType;
    private boolean expired;
    private String bodyString;

    public ExpiredInfo(int code) {
        this.expiredType = code;
    }

    public int getExpiredType() {
        return expiredType;
    }

    /**
     * Setting a type also marks the info expired. The constructor stores a type without doing so,
     * so only this setter makes isExpired true.
     */
    public ExpiredInfo setExpiredType(int expiredType) {
        this.expiredType = expiredType;
        this.expired = true;
        return this;
    }

    public boolean isExpired() {
        return expired;
    }

    public String getBodyString() {
        return bodyString;
    }

    public ExpiredInfo setBodyString(String bodyString) {
        this.bodyString = bodyString;
        return this;
    }
}
