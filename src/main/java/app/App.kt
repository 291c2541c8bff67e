/*
 * Sets up the app's shared services in one fixed sequence from onCreate. That sequence covers the
 * context and toast helpers, the environment, file and console logging, the HTTP client with
 * common headers and interceptors, routing, refresh-layout defaults, update checks, crash
 * reporting, Flutter routing and WebView caching. Analytics starts last, and only in dev or QA.
 * The environment is chosen before the HTTP client and analytics are set up, because both read it.
 */
package app

import android.app.Application

import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.YDHttpSDK
import com.evvelio.networklib.model.HttpHeaders
import com.evvelio.uicorelib.utils.YDUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport

import analytics.core.AnalyticsSdk
import app.core.AppContext
import app.core.EnvironmentConfig
import app.core.FlutterRouteHandler
import app.network.DynamicParamsInterceptor
import app.network.ExpiredResponseInterceptor
import app.update.UpdateManager
import app.ui.ToastUtils
import app.device.DeviceInfo
import com.alibaba.android.arouter.launcher.ARouter
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.AndroidPrinter
import com.elvishew.xlog.printer.ConsolePrinter
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator
import com.evvelio.classlive.R
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst

import io.agora.rtc.internal.DeviceUtils

/**
 * 应用入口。
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        ToastUtils.init(this)
        YDUtils.init(this)
        // Must stay before initHttp and initAnalyticsIfNeeded, which read the base URL and
        // environment flags chosen here; moving it later would make them read the environment
        // before it is set.
        setProEnvironment()
        initLogger()
        initHttp()
        initARouter()
        initRefreshLayouts()
        UpdateManager.configureUpdate(this)
        CrashReport.initCrashReport(this, getString(R.string.bugly_id), false)
        FlutterRouteHandler.getInstance().init(this)
        initWebViewCache()
        initAnalyticsIfNeeded()
    }

    /**
     * 默认生产环境。
     */
    fun setProEnvironment() {
        // Selects the environment by the name "Pro"; the later getBaseUrl, isDev and isQa calls in
        // this class all run after this one.
        EnvironmentConfig.getInstance().setEnvironmentByName("Pro")
    }

    fun initHttp() {
        YDHttpSDK.init(this)
        YDHttpSDK.debug()
        // The base URL is read once at this point, so it reflects the environment selected in
        // setProEnvironment.
        YDHttpSDK.setBaseUrl(EnvironmentConfig.getInstance().getBaseUrl())
        // These are common headers on the shared YDHttp instance, sent with its requests; the app
        // version header is a fixed literal, not read from the build.
        YDHttp.getInstance().addCommonHeaders(HttpHeaders("X-Api-Client-Terminal", DeviceInfo.getTerminal()))
        YDHttp.getInstance().addCommonHeaders(HttpHeaders("userAgent", DeviceInfo.getUserAgent()))
        YDHttp.getInstance().addCommonHeaders(HttpHeaders("X-Api-Client-App-Version", "3.3.0"))
        YDHttp.getInstance().addCommonHeaders(HttpHeaders("X-Api-Client-system", "pclive"))
        YDHttp.getInstance().addCommonHeaders(HttpHeaders("X-Api-Client-Device-Id", DeviceUtils.getDeviceId()))
        // The two interceptors are added in this order, dynamic params before expired-response
        // handling.
        YDHttpSDK.addInterceptor(DynamicParamsInterceptor())
        YDHttpSDK.addInterceptor(ExpiredResponseInterceptor())
    }

    fun initAnalyticsIfNeeded() {
        val environmentConfig: EnvironmentConfig = EnvironmentConfig.getInstance()
        // Analytics starts only when the environment reports dev or QA; any other environment
        // returns before the builder is created.
        if (!environmentConfig.isDev() && !environmentConfig.isQa()) {
            return
        }
        val builder = AnalyticsSdk.Builder()
        builder.setContext(this)
        builder.start()
    }

    fun initRefreshLayouts() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(AppRefreshHeaderCreator)
        SmartRefreshLayout.setDefaultRefreshFooterCreator(AppRefreshFooterCreator)
    }

    fun initARouter() {
        ARouter.init(this)
    }

    fun initWebViewCache() {
        WebViewCacheInterceptorInst.getInstance().init(WebViewCacheInterceptor.Builder(this))
    }

    fun initLogger() {
        val logConfigBuilder = LogConfiguration.Builder()
        logConfigBuilder.tag("ClassLive")
        val logConfig = logConfigBuilder.build()
        val logPath = filesDir.path + "/xlog"
        val appenderBuilder = FilePrinter.Builder(logPath)
        // Every entry goes to one fixed file name under filesDir/xlog; the limits below work out
        // to 5 * 1024 * 1024 = 5,242,880 bytes and 1000 * 60 * 60 * 24 * 30 = 2,592,000,000 ms.
        appenderBuilder.fileNameGenerator(ChangelessFileNameGenerator("xlog.log"))
        // Back up the log file once it reaches 5 MB
        appenderBuilder.backupStrategy(FileSizeBackupStrategy(5 * 1024 * 1024L))
        // Clean up log files older than 30 days
        appenderBuilder.cleanStrategy(FileLastModifiedCleanStrategy(1000L * 60 * 60 * 24 * 30))
        val appender = appenderBuilder.build()
        // Every log line is sent to logcat, the console and the file printer.
        XLog.init(logConfig, AndroidPrinter(), ConsolePrinter(), appender)
    }
}
