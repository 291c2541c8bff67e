/* A plain stand-in for the Flutter Android embedding (no engine here), written for this project from its callers; not the vendor's code. */
package io.flutter.embedding.engine.plugins;

/** No engine, so no plugins are registered. */
public interface PluginRegistry {
}
