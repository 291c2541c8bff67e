package app.callback2;

/**
 * Receives the result of an operation that only reports success.
 */
public interface ResultCallback2<T>{

    /**
     * Called with the produced value, of type T.
     */
    void onSuccess(T data);
}
