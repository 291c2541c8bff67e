/*
 * Bridges FlutterBoost navigation to the Android side: init registers the singleton as
 * FlutterBoost's delegate, and Flutter pushes then arrive here. Flutter pages open in a
 * transparent FlutterBoostActivity built from the route's page name, unique id and arguments.
 * Native routes are matched by exact name to login, log-upload, logout and update actions. Server
 * logout and the forced return to login both end in clearSessionAndLogin, which empties the stored
 * credentials, opens the login screen and posts a LogoutEvent.
 */
package app.core;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.evvelio.networklib.YDHttp;
import com.evvelio.networklib.callback.SimpleCallBack;
import com.evvelio.networklib.exception.ApiException;
import com.evvelio.networklib.request.PostRequest;
import com.alibaba.android.arouter.launcher.ARouter;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import analytics.core.AnalyticsSdk;
import app.store.EventBusHolder;
import app.ui.ToastUtils;
import app.constants.AppConstants;
import app.event.LogoutEvent;
import app.prefs.AppPrefs;
import app.prefs.LogUploader;
import app.prefs.LogUtil;
import app.update.UpdateManager;
import app.user.UserSession;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

/**
 * Route handler passed to FlutterBoost at init; pushFlutterRoute opens Flutter pages in a new
 * container, pushNativeRoute handles routes starting with "native_".
 */
public class FlutterRouteHandler implements FlutterBoostDelegate {

    public static final FlutterRouteHandler instance = new FlutterRouteHandler();

    /**
     * Log tag that logoutRemote passes to LogUtil when the request fails.
     */
    public String tag ="FBInitializer";

    public static FlutterRouteHandler getInstance(){
        return instance;
    }

    @Override
    public void pushFlutterRoute(FlutterBoostRouteOptions option) {
        // Builds the container intent from the route option and starts it from the current activity.
        FlutterBoostActivity.CachedEngineIntentBuilder builder = new FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBoostActivity.class);
        // A transparent background lets the screen underneath show through, and keeping the engine
        // alive after the activity finishes leaves the cached engine available for later
        // containers.
        builder.backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent);
        builder.destroyEngineWithActivity(false);
        builder.uniqueId(option.uniqueId());
        // The page name becomes the container url and the route arguments become its url params,
        // both unchanged.
        builder.url(option.pageName());
        builder.urlParams(option.arguments());
        // Both building and starting the intent use FlutterBoost's current activity, so an
        // activity must be current whenever a push arrives.
        Intent intent = builder.build(FlutterBoost.instance().currentActivity());
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    @Override
    public void pushNativeRoute(FlutterBoostRouteOptions option) {
        Log.e("pushNativeRoute", option.pageName());
        final String route = option.pageName();
        // Names must match exactly; any other route, including other native_ names, is ignored
        // with no error.
        switch (route) {
            case "native_login_page":
                // This clears the session locally without contacting the server, unlike
                // native_logout.
                clearSessionAndLogin();
                break;
            case "native_upload_log":
                LogUploader.uploadLogs();
                break;
            case "native_logout":
                // Logout goes to the server first, and the local session is cleared from its
                // callback.
                logoutRemote();
                break;
            case "native_check_update":
                // The current activity goes on the stack, where the update prompt looks for it.
                boolean stackContains = AppContext.INSTANCE.getActivityStack().containsActivity(FlutterBoost.instance().currentActivity().getClass());
                if (!stackContains) {
                    AppContext.INSTANCE.getActivityStack().addActivity(FlutterBoost.instance().currentActivity());
                }

                // Dev and QA builds go through the analytics SDK instead of UpdateManager.
                if (EnvironmentConfig.getInstance().isDev() || EnvironmentConfig.getInstance().isQa()) {
                    AnalyticsSdk.checkUpdate(FlutterBoost.instance().currentActivity());
                } else {
                    UpdateManager.INSTANCE.initUpdate(FlutterBoost.instance().currentActivity());
                }
                break;
        }

    }

    public void init(Application application) {
        // Registers this handler with FlutterBoost; must run before any route is pushed.
        FlutterBoost.instance().setup(application, this, engine -> { });
    }

    /**
     * Sends the logout POST with the bearer token, user id, base URL and unit id as headers, and
     * asks for its callbacks on the main thread. UserSession must already hold a user bean,
     * because its id is read while the request is built.
     */
    public final void logoutRemote() {
        PostRequest postRequest = YDHttp.post("/service/api/cas/account/logout")
                .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
                .headers("X-Api-Client-Uid", UserSession.acquire().getUserBean().getId())
                .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().getBaseUrl())
                .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
                .syncRequest(false);
        postRequest.onMainThread(true).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // An Unauthorized or Authorization Required message is treated as a session that
                // has already ended, so the local session is cleared as if logout had succeeded;
                // any other error is shown as a toast and the user stays logged in.
                if (e.getMessage() != null && (e.getMessage().equals("Unauthorized") || e.getMessage().equals("Authorization Required"))) {
                    clearSessionAndLogin();
                } else {
                    ToastUtils.INSTANCE.showString(e.getMessage());
                }
                // Every error is logged, whichever branch ran.
                LogUtil.log("COMMON", tag, e.getMessage());
            }

            @Override
            public void onSuccess(String response) throws Throwable {
                // Any non-null body, whatever its content, counts as success and clears the
                // session.
                if (response != null) {
                    clearSessionAndLogin();
                }
            }
        });
    }

    /**
     * Empties the token and user id in AppConstants and in AppPrefs, then opens /uc/LoginActivity
     * with FLAG_ACTIVITY_CLEAR_TASK. Finally it posts LogoutEvent(true) so that other subscribers
     * learn of the logout.
     */
    public final void clearSessionAndLogin() {
        AppConstants.USER_TOKEN = "";
        AppConstants.USER_ID = "";
        AppPrefs.INSTANCE.putString("Login_token", "");
        AppPrefs.INSTANCE.putString("Login_uid", "");
        ARouter.getInstance().build("/uc/LoginActivity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
        EventBusHolder.INSTANCE.postEvent(new LogoutEvent(true));
    }
}
