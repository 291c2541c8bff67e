/* A plain stand-in for FlutterBoost 3.x (no Flutter engine here; the Dart pages are not in the tree), written for this project from its callers; not the vendor's code. */
package com.idlefish.flutterboost;

/** The app's side of the routing: FlutterBoost.open pushes Flutter pages, Flutter pages push native routes. */
public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);
}
