package analytics.core.listener;

/**
 * Told of the data the SDK collects while in test mode.
 */
public interface TestDataListener {
}
