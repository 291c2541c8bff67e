/*
 * Opens Flutter pages through FlutterBoost, building route options from the page name and argument
 * map. One instance is created when the companion loads and is shared through getInstance.
 */
package app.flutter.router

import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions

/**
 * Opens a Flutter page by name through FlutterBoost.
 */
class FlutterRouter private constructor() {

    fun openPage(pageName: String, arguments: Map<String, Any?>) {
        FlutterBoost.instance().open(FlutterBoostRouteOptions.Builder().pageName(pageName).arguments(arguments).build())
    }

    companion object {
        private val instance = FlutterRouter()

        fun getInstance() = instance
    }
}
