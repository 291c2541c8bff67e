package app

import android.app.Application

import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.YDHttpSDK
import com.evvelio.networklib.model.HttpHeaders
import com.evvelio.uicorelib.utils.YDUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport

import app.core.AppContext
import com.app.core.HostEnvirConfig
import app.core.FlutterRouteHandler
import app.network.DynamicParamsInterceptor
import app.network.ExpiredResponseInterceptor
import app.update.UpdateManager
import com.app.ui.utils.ToastUtils
import com.client.device.info.DeviceInfo

import io.agora.rtc.internal.DeviceUtils

/**
 * 应用入口。
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.setApplication(this)
        ToastUtils.init(this)
        YDUtils.init(this)
        // The environment must be set before initHttp, which reads its base URL.
        setProEnvironment()
        initLogger()
        initHttp()
        initStatistics()
        initRefreshLayouts()
        UpdateManager.configureUpdate(this)
        CrashReport.initCrashReport(this, getString(R.string.bugly_id), false)
        FlutterRouteHandler.getInstance().init(this)
        initRouter()
        // Runs last, after the environment has been chosen.
        initSdkIfNeeded()
    }

    /**
     * 默认生产环境。
     */
    fun setProEnvironment() {
        HostEnvirConfig.getInstance().setEnvironmentByName("Pro")
    }

    fun initHttp() {
        YDHttpSDK.init(this)
        YDHttpSDK.debug()
        YDHttpSDK.setBaseUrl(HostEnvirConfig.getInstance().getBaseUrl())
        YDHttp.getInstance().addCommonHeaders(HttpHeaders("X-Api-Client-Terminal", DeviceInfo.getClientTerminal()))
        YDHttp.getInstance().addCommonHeaders(HttpHeaders("userAgent", DeviceInfo.getUserAgent()))
        // The version header is fixed here and must be updated by hand for each release.
        YDHttp.getInstance().addCommonHeaders(HttpHeaders("X-Api-Client-App-Version", "3.3.0"))
        YDHttp.getInstance().addCommonHeaders(HttpHeaders("X-Api-Client-system", "pclive"))
        YDHttp.getInstance().addCommonHeaders(HttpHeaders("X-Api-Client-Device-Id", DeviceUtils.getDeviceId()))
        // Interceptors run in the order added.
        YDHttpSDK.addInterceptor(DynamicParamsInterceptor())
        YDHttpSDK.addInterceptor(ExpiredResponseInterceptor())
    }

    fun initSdkIfNeeded() {
        val environmentConfig: HostEnvirConfig = HostEnvirConfig.getInstance()
        // This SDK only starts in dev or QA environments.
        if (!environmentConfig.isDev() && !environmentConfig.isQa()) {
            return
        }
        val builder = g.p.a.e_2.b()
        builder.b(this)
        builder.c()
    }

    fun initRefreshLayouts() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(AppRefreshHeaderCreator)
        SmartRefreshLayout.setDefaultRefreshFooterCreator(AppRefreshFooterCreator)
    }

    fun initStatistics() {
        g.b.a.a.c.a.d(this)
    }

    fun initRouter() {
        q.a.a.a.h_2.b().c(q.a.a.a.g_2.b(this))
    }

    fun initLogger() {
        val logConfigBuilder = g.j.a.a_2()
        logConfigBuilder.r("ClassLive")
        val logConfig = logConfigBuilder.p()
        // Logs go to the app's private files directory, so they are removed with the app.
        val logPath = filesDir.path + "/xlog"
        val appenderBuilder = g.j.a.j.e.a.b(logPath)
        appenderBuilder.d(g.j.a.j.e.d.a("xlog.log"))
        // Back up the log file once it reaches 5 MB
        appenderBuilder.a(g.j.a.j.e.b.b(5 * 1024 * 1024L))
        // Clean up log files older than 30 days
        appenderBuilder.c(g.j.a.j.e.c.b(1000L * 60 * 60 * 24 * 30))
        val appender = appenderBuilder.b()
        g.j.a.e_2.g(logConfig, g.j.a.j.a(), g.j.a.j.b(), appender)
    }
}
