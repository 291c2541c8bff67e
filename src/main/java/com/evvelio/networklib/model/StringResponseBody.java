package com.evvelio.networklib.model;

/**
 * A reply's body as the server sent it.
 */
public class StringResponseBody {
    private final String body;

    public StringResponseBody(String body) {
        this.body = body;
    }

    /**
     * toString is the accessor: it returns the body text as received.
     */
    @Override
    public String toString() {
        return body;
    }
}
