package app.update

import android.app.Application
import android.content.Context

object UpdateManager {

    fun initUpdate(context: Context) {

        // The builder setup runs first. The failure listener is attached afterwards to the shared
        // instance from g.s.a.b.b().
        val builder = g.s.a.b.i(context)
        builder.g(String.format("/service/api/interactive/v1/update/%s", "android"))
        builder.e(UpdateParser())
        builder.d(UpdateHttpClient())
        builder.f(UpdatePrompter())
        builder.c(UpdateDownloadListener())
        builder.b()

        g.s.a.b.b().n(UpdateFailureListener())
    }

    fun configureUpdate(application: Application) {
        val config = g.s.a.b.b()
        config.a(false)
        config.h(false)
        config.g(true)
        config.f(false)
        // Version is sent as "t-s", the same form SessionHelper uses for its version param.
        config.j("version", g.s.a.h.g_2.t(application) + "-" + g.s.a.h.g_2.s(application))
        config.m(UpdateParser())
        config.l(UpdateHttpClient())
        config.k(UpdateDownloadListener())
        config.e(application)

    }
}
