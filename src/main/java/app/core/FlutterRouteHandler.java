package app.core;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.evvelio.networklib.YDHttp;
import com.evvelio.networklib.callback.SimpleCallBack;
import com.evvelio.networklib.exception.ApiException;
import com.evvelio.networklib.request.PostRequest;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import app.common.bus.EventBus;
import app.common.toast.ToastUtils;
import app.constants.AppConstants;
import app.event.LogoutEvent;
import app.prefs.AppPrefs;
import app.prefs.LogUploader;
import app.prefs.LogUtil;
import app.update.UpdateManager;
import app.user.UserSession;

import g.m.a.c0;
import g.m.a.d0;
import g.m.a.f0;

import h.a.d.b.a;

/**
 * Route handler passed to c0 at init; a opens Flutter pages in a new container, b handles routes
 * starting with "native_".
 */
public class FlutterRouteHandler implements d0 {

    public static final FlutterRouteHandler instance = new FlutterRouteHandler();

    public String tag ="FBInitializer";

    public static FlutterRouteHandler getInstance(){
        return instance;
    }

    @Override
    public void a(f0 option) {
        // Builds the container intent from the route option and starts it from the activity
        // returned by c0.f().c().
        FlutterBoostActivity.a builder = new FlutterBoostActivity.a(FlutterBoostActivity.class);
        builder.a(h.a.d.a.f_2.transparent);
        builder.c(false);
        builder.d(option.c());
        builder.e(option.b());
        builder.f(option.a());
        Intent ac = builder.b(c0.f().c());
        c0.f().c().startActivity(ac);
    }

    @Override
    public void b(f0 option) {
        // Route names not listed in the switch below are ignored without any log beyond this line.
        Log.e("pushNativeRoute", option.b());
        final String route = option.b();
        switch (route) {
            case "native_login_page":
                clearSessionAndLogin();
                break;
            case "native_upload_log":
                LogUploader.uploadLogs();
                break;
            case "native_logout":
                logoutRemote();
                break;
            case "native_check_update":
                // Compares a Class object against the stack's contents, so the check can pass even
                // when the activity is already present; the activity is pushed in that case.
                boolean stackContains = AppContext.INSTANCE.getActivityStack().contains(c0.f().c().getClass());
                if (!stackContains) {
                    AppContext.INSTANCE.getActivityStack().push(c0.f().c());
                }

                // Dev and QA builds go through g.p.a.e_2 instead of UpdateManager.
                if (EnvironmentConfig.getInstance().isDev() || EnvironmentConfig.getInstance().isQa()) {
                    g.p.a.e_2.b(c0.f().c());
                } else {
                    UpdateManager.INSTANCE.initUpdate(c0.f().c());
                }
                break;
        }

    }

    public void init(Application application) {
        // Registers this handler with c0; must run before any route is pushed or the c0.f() calls
        // here have nothing to act on.
        c0.f().l(application, this, a::p);
    }

    public final void logoutRemote() {
        // The Authorization header holds the text inside the quotes as written, not an
        // interpolated value.
        PostRequest postRequest = YDHttp.post("/service/api/cas/account/logout")
                .headers("Authorization", "Bearer ${LiveConstant.USER_TOKEN}")
                .headers("X-Api-Client-Uid", UserSession.acquire().getUserBean().getId())
                .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().getBaseUrl())
                .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
                .syncRequest(false);
        ((PostRequest) postRequest.onMainThread(true)).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // Either of these two messages makes the logout end in a local sign-out just as
                // success does; any other error only shows a toast and keeps the session.
                if (e.getMessage() != null && (e.getMessage().equals("Unauthorized") || e.getMessage().equals("Authorization Required"))) {
                    clearSessionAndLogin();
                } else {
                    ToastUtils.INSTANCE.show(e.getMessage());
                }
                LogUtil.log("COMMON", tag, e.getMessage());
            }

            @Override
            public void onSuccess(String response) throws Throwable {
                // A null response leaves the session untouched.
                if (response != null) {
                    clearSessionAndLogin();
                }
            }
        });
    }

    /**
     * Clears the token and user id in memory and in prefs before navigating, so the login screen
     * never sees the old values.
     */
    public final void clearSessionAndLogin() {
        AppConstants.USER_TOKEN = "";
        AppConstants.USER_ID = "";
        AppPrefs.INSTANCE.putString("Login_token", "");
        AppPrefs.INSTANCE.putString("Login_uid", "");
        // 32768 is Intent.FLAG_ACTIVITY_CLEAR_TASK, so the back stack is dropped when login opens.
        g.b.a.a.c.a.c().a("/uc/LoginActivity").addFlags(32768).navigation();
        EventBus.INSTANCE.post(new LogoutEvent(true));
    }

    public static void redirectToLogin(FlutterRouteHandler handler) {
        handler.clearSessionAndLogin();
    }
    public static String getTag(FlutterRouteHandler handler) {
        return handler.tag;
    }
}
