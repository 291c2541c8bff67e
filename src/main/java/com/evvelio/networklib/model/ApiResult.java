/*
 * Carries a response's status, typed payload, request id and uid, with the code and message kept
 * inside a nested State whose presence gates most getters and setters. Success is judged only from
 * the state code, and setters for data, state, request id and uid return the same object for
 * chaining.
 */
package com.evvelio.networklib.model;

public class ApiResult<T> {
    public int code;
    public String msg;
    public State state;
    public T data;
    public String requestId;
    public String uid;

    public static final String STATE = "state";
    public static final String DATA = "Data";
    public static final String REQUESTID = "requestId";
    public static final String UID = "uid";

    public int getCode() {

        // Reads state without a null check, so state must be set before calling this.
        return  getState().code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return getState() == null ? "" : getState().getMsg();
    }

    public String getRequestId() {
        return requestId;
    }

    public State getState() {
        return state;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSuccess() {
        // Success needs a state and a code from 2000000 to 2009999 inclusive; for example 2005000
        // passes, while 2010000 or a null state fails.
        return getState() != null && (getState().code >= 2000000 && getState().code <= 2009999);
    }

    public void setCode(int code) {
        this.code = code;
        // The top-level code field is always written, but getCode reads only the state copy.
        if (getState() != null) getState().code = code;
    }

    public ApiResult setData(T data) {
        this.data = data;
        return this;
    }

    public void setMsg(String msg) {
        // With no state, the message is dropped entirely, including the top-level msg field.
        if (getState() == null) return;
        this.msg = msg;
        getState().msg = msg;
    }

    public ApiResult setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public ApiResult setState(State state) {
        this.state = state;
        return this;
    }

    public ApiResult setUid(String uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public String toString() {
        return "";
    }

    public static class State {
        public int code;
        public String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
