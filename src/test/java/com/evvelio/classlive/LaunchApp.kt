/*
 * Starts the stub server once for the class, then runs the app from MainActivity and follows each
 * activity it starts until none is pending. The screen it stops on is printed as an indented tree
 * of visible views with their texts, including any dialog fragment windows, and drawn into one PNG
 * with each dialog over the activity. main lets it run outside a test runner, with the exit code
 * reporting success.
 */
package com.evvelio.classlive

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream

/**
 * The start: stubs/server on a free loopback port, then app.App and MainActivity under Robolectric, following
 * each activity the app opens; prints the screen reached (its views and dialogs) and writes it as a PNG.
 * Run with: mvn -B test -Dtest=LaunchApp (the name keeps it out of the default test run).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Port 0 lets the server pick a free port; start returns the one it bound, which
            // becomes part of the base URL.
            val server = "http://127.0.0.1:" + StubServer.start(0)
            // The base URL goes into a system property before any activity is built, so the app
            // sees it from the first request.
            System.setProperty("classlive.server", server)
            println("LaunchApp: stubs/server at $server")
        }

        @JvmStatic
        fun main(args: Array<String>) {
            // Runs this class through JUnit, prints each failure's trace and exits with 0 on
            // success and 1 otherwise.
            val result = JUnitCore.runClasses(LaunchApp::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }

    @Test
    fun launch() {
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each pass lets pending work finish, then builds the next started activity from its own
        // intent; the loop ends once no new start is pending.
        while (true) {
            settle()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            // The class is loaded by name from the intent's component, and the intent is passed on
            // so the activity gets its extras.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next)
                .setup().get()
        }
        settle()
        println("LaunchApp: screen reached: " + activity.javaClass.name)
        val roots = mutableListOf(activity.window.decorView)
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.mapNotNull { (it as? DialogFragment)?.dialog?.window?.decorView }?.let { roots.addAll(it) }
        roots.forEach { dump(it, 1) }
        writePng(roots)
    }

    /** Lets the main thread and the requests in flight finish. */
    private fun settle() {
        // Fifty rounds of idling the main looper with a 20 ms sleep give roughly one second for
        // background requests to post their results.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun dump(v: View, depth: Int) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (v.visibility != View.VISIBLE) return
        val text = if (v is TextView && v.text.isNotEmpty()) " \"" + v.text + "\"" else ""
        println("  ".repeat(depth) + v.javaClass.simpleName + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    /** The activity's window, with each dialog's window drawn centred on it. */
    private fun writePng(roots: List<View>) {
        val screen = roots[0]
        // The bitmap takes the activity window's size; a window with zero width or height would
        // make createBitmap throw.
        val bmp = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        for (root in roots) {
            (root.layoutParams as? WindowManager.LayoutParams)?.let {
                // A dialog window flagged to dim behind gets its dim drawn first, for example a
                // dimAmount of 0.6 gives an alpha of 153.
                if (it.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawARGB((it.dimAmount * 255).toInt(), 0, 0, 0)
            }
            canvas.save()
            // Centres each root on the screen: a 1080-wide screen and an 800-wide dialog give an x
            // offset of 140. The activity root itself gets offset 0.
            canvas.translate((screen.width - root.width) / 2f, (screen.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        // The output path comes from the launch.png property, with target/launch.png when it is
        // unset.
        val out = File(System.getProperty("launch.png", "target/launch.png"))
        out.parentFile?.mkdirs()
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("LaunchApp: wrote " + out.absolutePath)
    }
}
