/* A plain stand-in for the Flutter Android embedding (no engine here), written for this project from its callers; not the vendor's code. */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    private final PluginRegistry plugins = new PluginRegistry() {
    };

    /**
     * Runs nothing; Flutter's starts an engine.
     */
    public FlutterEngine(Context context) {
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
