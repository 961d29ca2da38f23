/*
 * A Robolectric run used as a manual launcher. TestDevice prepares and starts the app and lets it
 * run for 8000 ms. The activity launch returned is then dumped: its class name, its visible texts
 * and a PNG of its window.
 */
package mahi.mvmaster.videostatus

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.File
import java.io.FileOutputStream

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Starts the app as the launcher intent does (mvn test -Dtest=AppLauncher), lets it run for a few
 * seconds, prints the activity reached and its visible texts and saves its screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @Test
    fun start() {
        TestDevice.setUp()
        val activity = TestDevice.launch()
        TestDevice.runFor(8000)
        show(activity)
    }

    /**
     * Reports the activity launch returned, even if that activity has since started another.
     */
    fun show(activity: Activity) {
        val screen = activity.window.decorView
        println("Activity: " + activity.javaClass.name)
        texts(screen).forEach { println("  text: $it") }
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream(File("target/screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/screen.png")
    }

    fun texts(view: View): List<String> {
        // A hidden view is skipped together with all its children.
        if (!view.isShown) return listOf()
        // Walks depth first in child order, so texts print in layout order.
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else listOf()
    }
}
