/* A plain stand-in for the Flutter Android embedding (no engine here), written for this project from its callers; not the vendor's code. */
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode {
        opaque, transparent
    }
}
