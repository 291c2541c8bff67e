package app.rtc;

import android.content.Context;

import io.agora.rtm.ResultCallback;

import java.util.function.Consumer;

/**
 * Base of the process-wide engine wrappers: init creates the engine, configures it and hands the
 * wrapper to the callback.
 */
public abstract class BaseManager<T> {

    public abstract T createEngine(Context context, String appId) throws Exception;

    public abstract void initialize();

    public abstract void release();

    public abstract void leaveChannel(ResultCallback<Void> callback);

    public abstract void cancelLeave(ResultCallback<Void> callback);

    public void init(Context context, String appId, Consumer<BaseManager<T>> callback) {
        try {
            // init does not return the created engine. Subclasses keep it in their own fields.
            createEngine(context, appId);
        } catch (Exception e) {
            // A failed create becomes unchecked, and initialize and the callback then never run.
            throw new IllegalStateException(e);
        }
        initialize();
        callback.accept(this);
    }
}
