/*
 * Generic one-method listener receiving a result value on success.
 */
package app.callback;

public interface SuccessCallback<T>{

    void onSuccess(T data);
}
