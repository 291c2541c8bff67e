package app.callback2;

/**
 * Adds a failure path to ResultCallback2, so one implementation handles both outcomes.
 */
public interface FailureCallback<T> extends ResultCallback2<T>{

    /**
     * Called instead of onSuccess when the operation ends with an error.
     */
    void onFailure(Throwable e);
}
