package app.callback;

/**
 * Adds a failure path to SuccessCallback, so one implementation handles both outcomes.
 */
public interface FailureCallback<T> extends SuccessCallback<T>{

    /**
     * Called instead of onSuccess when the operation ends with an error.
     */
    void onFailure(Throwable e);
}
