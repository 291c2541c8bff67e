/*
 * A singleton that turns a crash record into JSON and posts it to the collector URL via
 * UpdateChecker. It passes no callback, so the outcome is not observed.
 */
package update.report;

import analytics.core.model.CrashInfo;
import update.network.UpdateChecker;
import update.util.CrashFormatter;

/**
 * Sends crash records to the collector.
 */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(CrashInfo crashInfo) {
        UpdateChecker.getInstance().postRequest("https://collecter.pgyer.com/", CrashFormatter.format(crashInfo), null);
    }
}
