/*
 * Robolectric tests of the preview screen, which opens when the newest template of the first
 * category, Love_9, is tapped. preview() sets up the device with the given free space, launches
 * the app, waits for the seven rows and follows the tap to Video_Preview_Activity. It keeps the
 * main screen in main for tests that tap again. The tests then press the preview's buttons:
 * playing and releasing the player, alternating interstitial visits, downloading to external
 * storage with its space and network checks, creating (which saves the template under the app's
 * files and starts the editor), cancelling and sharing. A last test checks the ffmpeg binary the
 * app installs at start.
 */
package mahi.mvmaster.videostatus

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import mahi.mvmaster.videostatus.activity.MainActivity
import mahi.mvmaster.videostatus.activity.SplashActivity
import mahi.mvmaster.videostatus.activity.VideoEditor_Activity
import mahi.mvmaster.videostatus.activity.Video_Preview_Activity

@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    /**
     * Set by preview(); everyOtherVisitIsTheInterstitialOne taps a second template through it.
     */
    private lateinit var main: MainActivity

    /**
     * Starts the app with the given free space and taps the first template of the grid.
     */
    private fun preview(freeMegabytes: Long = 2048): Video_Preview_Activity {
        TestDevice.setUp(freeMegabytes)
        main = TestDevice.launch()
        TestDevice.waitUntil { MainActivity.videoarray.size == 7 }
        val grid = main.findViewById<RecyclerView>(R.id.rv_videolist)
        // Position 0 is Love_9, because the newest page comes first.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_video_image).performClick()
        return TestDevice.next(main, Video_Preview_Activity::class.java)
    }

    private fun Video_Preview_Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Download saves under external storage and create saves under filesDir, at the same relative
     * path, so both checks build the file here.
     */
    private fun templateIn(folder: File) = File(folder, "MV Video Master/.Temp_Video/Love_9_template.mp4")

    @Test
    fun tappingATemplatePlaysItsPreviewAndBackReleasesThePlayer() {
        val preview = preview()
        assertEquals("http://127.0.0.1:3007/getcat/Love_9_preview.mp4", preview.videoPlayer.jzDataSource.currentUrl)
        assertEquals("Love", preview.category)
        assertEquals("Love_9", preview.video_name)
        // 3 is the newest Love page, the one the grid loaded first.
        assertEquals(3, preview.totalpage)
        assertNotNull(Jzvd.CURRENT_JZVD)
        preview.onBackPressed()
        // CURRENT_JZVD going back to null shows that back released the player, not only that it
        // closed the screen.
        assertNull(Jzvd.CURRENT_JZVD)
        assertTrue(preview.isFinishing)
    }

    @Test
    fun everyOtherVisitIsTheInterstitialOne() {
        // isclickads is read after the first visit; the second visit must flip it.
        val first = preview().let { SplashActivity.store.isclickads }
        main.findViewById<RecyclerView>(R.id.rv_videolist).findViewHolderForAdapterPosition(1)!!
                .itemView.findViewById<View>(R.id.iv_video_image).performClick()
        TestDevice.next(main, Video_Preview_Activity::class.java)
        // The flag alternates between 0 and 1, so 1 - first is the other value: 0 gives 1 and 1
        // gives 0.
        assertEquals(1 - first, SplashActivity.store.isclickads)
    }

    @Test
    fun downloadSavesTheTemplateInExternalStorageOnce() {
        val preview = preview()
        preview.tap(R.id.download)
        val saved = templateIn(Environment.getExternalStorageDirectory())
        // The file appears before it is whole, so the test waits on its size; the second tap then
        // finds it already there.
        TestDevice.waitUntil { saved.length() > 1000 }
        preview.tap(R.id.download)
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadNeedsOneHundredMegabytesAndANetwork() {
        // 50 MB free is less than the 100 MB a download needs.
        val preview = preview(freeMegabytes = 50)
        preview.tap(R.id.download)
        assertEquals("Memory Low", ShadowToast.getTextOfLatestToast())
        assertFalse(templateIn(Environment.getExternalStorageDirectory()).exists())

        val connectivity = preview.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Free space is still 50 MB here, yet the network message shows, so the network is checked
        // before the space.
        preview.tap(R.id.download)
        assertEquals("Please Connect to Internet.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun createDownloadsTheTemplateThenOpensTheEditorWithItsCommands() {
        val preview = preview()
        preview.tap(R.id.create_video)
        assertTrue(preview.progressDialog.isShowing)
        // The editor starts only after the template download finishes on another thread.
        TestDevice.waitUntil { shadowOf(preview).peekNextStartedActivity() != null }
        assertFalse(preview.progressDialog.isShowing)
        // nextStartedActivity also takes the intent off the queue, so the second create below can
        // be awaited with peek.
        val editor = shadowOf(preview).nextStartedActivity
        assertEquals(VideoEditor_Activity::class.java.name, editor.component!!.className)
        val template = templateIn(preview.filesDir)
        assertEquals(template.path, editor.getStringExtra("picturePath"))
        assertTrue(template.length() > 1000)
        assertEquals("2", editor.getStringExtra("total_image"))
        assertEquals("270x490", editor.getStringExtra("video_resolution"))
        // The command still holds its {output} placeholder when it reaches the editor.
        assertTrue(editor.getStringExtra("ff_cmd")!!.contains("{output}"))
        assertEquals(MainActivity.blackpath, editor.getStringExtra("blackpath"))
        assertEquals("http://127.0.0.1:3007/getcat/Love_9.png", editor.getStringExtra("image"))

        // the template is there now: the next create goes straight to the template's commands
        preview.tap(R.id.create_video)
        TestDevice.waitUntil { shadowOf(preview).peekNextStartedActivity() != null }
    }

    @Test
    fun aTemplateTheServerDoesNotKnowClosesTheDialogAndCreateWorksAgain() {
        val preview = preview()
        // Only video_name is changed, so the template still downloads under the Love_9 name while
        // the server has nothing for Love_99.
        preview.video_name = "Love_99"
        preview.tap(R.id.create_video)
        TestDevice.waitUntil { !preview.progressDialog.isShowing }
        assertTrue(templateIn(preview.filesDir).length() > 1000)
        // create_now being clickable again shows the failure does not leave the button locked.
        assertTrue(preview.create_now!!.isClickable)
        assertNull(shadowOf(preview).peekNextStartedActivity())
    }

    @Test
    fun cancellingTheDownloadStopsItAndDeletesTheFile() {
        val preview = preview()
        preview.tap(R.id.create_video)
        preview.progressDialog.findViewById<View>(R.id.iv_dia_cancel).performClick()
        assertFalse(preview.progressDialog.isShowing)
        // Two seconds let any bytes still in flight arrive; even so, a cancelled download must
        // leave no file.
        TestDevice.runFor(2000)
        assertFalse(templateIn(preview.filesDir).exists())
        assertNull(shadowOf(preview).peekNextStartedActivity())
    }

    @Test
    fun shareSendsTheTemplateLink() {
        val preview = preview()
        preview.tap(R.id.share_video)
        val chooser = shadowOf(preview).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // a link is text: no app can attach a web address as a file
        assertEquals("text/plain", share.type)
        assertEquals("http://127.0.0.1:3007/getcat/Love_9_template.mp4", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun startInstallsTheFfmpegBinaryForTheCpu() {
        TestDevice.setUp()
        val main = TestDevice.launch()
        val ffmpeg = File(main.filesDir, "ffmpeg")
        // The binary runs on the machine running the tests, so it must be executable and must suit
        // that machine's processor.
        assertTrue(ffmpeg.canExecute())
        val version = ProcessBuilder(ffmpeg.path, "-version").start().inputStream.bufferedReader().readText()
        // The output is the assertion message, so a failing run shows what the binary printed.
        assertTrue(version, version.startsWith("ffmpeg version"))
        assertEquals(17, main.getSharedPreferences("ffmpeg_prefs", Context.MODE_PRIVATE).getInt("ffmpeg_version", 0))
    }
}
