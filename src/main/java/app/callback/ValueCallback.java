/*
 * Single-method generic callback that hands one value of type T to its implementer.
 */
package app.callback;

public interface ValueCallback<T> {
    void onValue(T value);
}
