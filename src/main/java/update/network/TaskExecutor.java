/*
 * Runs AsyncTask instances on one shared pool of five threads, instead of AsyncTask's default
 * executor; the instance is created lazily through getInstance.
 */
package update.network;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    public static ExecutorService executor;

    public static TaskExecutor instance = null;

    public TaskExecutor() {
        executor = Executors.newFixedThreadPool(5);
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null)
                    instance = new TaskExecutor();
            }
        }
        return instance;
    }

    public void execute(AsyncTask<Void, ?, ?> task) {
        // Because executeOnExecutor is used, up to five tasks such as HTTP requests can run at the
        // same time instead of one after another.
        task.executeOnExecutor(executor);
    }
}
