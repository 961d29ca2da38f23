/*
 * Shared helpers that put Robolectric's device and the app's static state into a known shape
 * before each test, then drive the app as a user would. setUp starts the local server if needed
 * and resets MainActivity's static fields, FileProvider's cache, the storage state, free space and
 * permissions; it must run before launch. launch starts the splash as the launcher would and
 * follows it to the main screen with next. The app's network and download work runs on real
 * threads and posts back to the paused main looper, so waitUntil and runFor advance that looper in
 * step with real time.
 */
package mahi.mvmaster.videostatus

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper

import androidx.core.content.FileProvider

import java.io.File
import java.net.Socket
import java.nio.ByteBuffer
import java.time.Duration

import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

import mahi.mvmaster.videostatus.activity.MainActivity
import mahi.mvmaster.videostatus.activity.SplashActivity

/**
 * The device as a phone has it (storage mounted, 2 GB free, the storage permission granted), the
 * stand-in server, and waiting for the app's background work.
 */
object TestDevice {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun setUp(freeMegabytes: Long = 2048, grantStorage: Boolean = true) {
        startServer()
        // Robolectric's native graphics look their classes up on first use, which can fail on the
        // app's image threads: the first use is made here, on the main thread
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        MainActivity.videoarray.clear()
        MainActivity.blackpath = null
        // FileProvider keeps the folders of the first test that used it; each test has new ones
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // registerStats takes total, free and available blocks. ShadowStatFs blocks are 4096
        // bytes, so 256 blocks make 1 MB and the default 2048 MB is 524,288 available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 0, (freeMegabytes * 256).toInt())
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Connecting and closing at once is the probe: a refused connection throws and gives false.
     */
    fun serverUp(): Boolean {
        return try {
            Socket("127.0.0.1", 3007).close()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Starts stubs/server/server.py unless it already listens; it is stopped when the JVM ends and
     * logs to target/stub-server.log.
     */
    fun startServer() {
        // A server left running by an earlier test in the same JVM is reused.
        if (serverUp()) return
        // The script path and the log file are relative to the working directory, and python3 must
        // be on the path.
        val server = ProcessBuilder("python3", "stubs/server/server.py").redirectErrorStream(true)
                .redirectOutput(File("target/stub-server.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        // The first start is given three minutes.
        waitUntil(180) { serverUp() }
    }

    fun stopServer() {
        // Every process whose command line names the script is destroyed and awaited, so the port
        // is closed when this returns.
        ProcessHandle.allProcesses()
                .filter { it.info().commandLine().orElse("").contains("stubs/server/server.py") }
                .forEach { it.destroy(); it.onExit().get() }
    }

    /**
     * Runs the main looper (and its delayed tasks) until condition holds, failing after seconds.
     */
    fun waitUntil(seconds: Long = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // The real sleep lets background threads progress; idling then runs the main-looper
            // tasks due in the next 20 ms, including what those threads posted.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    fun runFor(millis: Long) {
        // The condition is only the clock, so the looper keeps running meanwhile; because
        // waitUntil allows 30 seconds, a longer runFor times out.
        val end = System.currentTimeMillis() + millis
        waitUntil { System.currentTimeMillis() > end }
    }

    /**
     * Starts the activity that activity last asked for, as the system would.
     */
    fun <T : Activity> next(activity: Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent, so each started activity can be followed only
        // once.
        val intent = shadowOf(activity).nextStartedActivity
        assertTrue("started " + intent?.component, intent?.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Starts the app as the launcher does and returns the main screen it opens.
     */
    fun launch(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // Three seconds of looper time let the splash's delayed tasks run before its next activity
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return next(splash, MainActivity::class.java)
    }
}
