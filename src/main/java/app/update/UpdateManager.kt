package app.update

import android.app.Application
import android.content.Context
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.utils.UpdateUtils

object UpdateManager {

    fun initUpdate(context: Context) {

        // The builder setup runs first. The failure listener is attached afterwards to the shared
        // instance from XUpdate.get().
        val builder = XUpdate.newBuild(context)
        builder.updateUrl(String.format("/service/api/interactive/v1/update/%s", "android"))
        builder.updateParser(UpdateParser())
        builder.updateHttpService(UpdateHttpClient())
        builder.updatePrompter(UpdatePrompter())
        builder.updateDownLoader(UpdateDownloadListener())
        builder.update()

        XUpdate.get().setOnUpdateFailureListener(UpdateFailureListener())
    }

    fun configureUpdate(application: Application) {
        val config = XUpdate.get()
        config.debug(false)
        config.isWifiOnly(false)
        config.isGet(true)
        config.isAutoMode(false)
        // Version is sent as "name-code", the same form SessionHelper uses for its version param.
        config.param("version", UpdateUtils.getVersionName(application) + "-" + UpdateUtils.getVersionCode(application))
        config.setIUpdateParser(UpdateParser())
        config.setIUpdateHttpService(UpdateHttpClient())
        config.setIUpdateDownLoader(UpdateDownloadListener())
        config.init(application)

    }
}
