package update.http;

/**
 * The reply of one HttpRequest, on the main thread.
 */
public interface ResponseCallback {
    void onSuccess(String message);

    /**
     * Gets the network or HTTP error; onSuccess never runs for that request.
     */
    void onFailure(Exception e);
}
