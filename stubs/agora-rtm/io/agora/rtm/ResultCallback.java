// A working in-process replacement of Agora RTM 1.x (not the vendor's code): the answer to a login, join, leave or send.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T response);

    void onFailure(ErrorInfo errorInfo);
}
