/*
 * Robolectric tests of the share screen and the My Creations list. They use real one-second videos
 * that the host's ffmpeg makes in the public folder the editor writes to. share() opens
 * Share_Activity directly with a video path and ads set to notshow, while myCreations() goes
 * through the main screen's button. The tests check the chooser intents and FileProvider links for
 * each sharing button, the toast when an app is missing, the list order with its ad row, opening a
 * video, and deleting one after a confirmation dialog.
 */
package mahi.mvmaster.videostatus

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import mahi.mvmaster.videostatus.activity.Mycreation_Activity
import mahi.mvmaster.videostatus.activity.Share_Activity
import mahi.mvmaster.videostatus.customJzvd.JzvdStd_video_player

@RunWith(RobolectricTestRunner::class)
class ShareAndCreationsTest {
    /**
     * Made videos v1 (oldest) to vN in the folder the editor writes to.
     */
    private fun made(count: Int): List<File> {
        // ShadowPublicDirectory resolves this absolute name under the external storage, as a phone
        // would.
        val folder = Environment.getExternalStoragePublicDirectory("/MV Video Master")
        folder.mkdirs()
        return (1..count).map { i ->
            val video = File(folder, "v$i.mp4")
            // The host's ffmpeg renders one second of a plain 64x64 colour as each video.
            ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=s=64x64:d=1", "-pix_fmt", "yuv420p", video.path)
                    .start().waitFor()
            // Modified times grow with i, v1 at 1,000,000 ms and v5 at 5,000,000 ms, so v1 is the
            // oldest.
            video.setLastModified(1_000_000L * i)
            video
        }
    }

    private fun share(video: File): Share_Activity {
        val intent = Intent(TestDevice.app, Share_Activity::class.java).putExtra("video_url", video.path).putExtra("ads", "notshow")
        return Robolectric.buildActivity(Share_Activity::class.java, intent).setup().get()
    }

    private fun myCreations(): Mycreation_Activity {
        val main = TestDevice.launch()
        main.findViewById<View>(R.id.fm_my_creation).performClick()
        return TestDevice.next(main, Mycreation_Activity::class.java)
    }

    @Test
    fun aMadeVideoPlaysAndGoesToEachAppThroughTheFileProvider() {
        TestDevice.setUp()
        val video = made(1)[0]
        val share = share(video)
        assertEquals(video.path, share.findViewById<JzvdStd_video_player>(R.id.video_play).jzDataSource.currentUrl)
        // The last button has no target app, so its send intent carries no package.
        for ((id, app) in listOf(R.id.whatsapp to "com.whatsapp", R.id.facebook to "com.facebook.katana",
                R.id.insta to "com.instagram.android", R.id.more to null)) {
            share.findViewById<View>(id).performClick()
            val chooser = shadowOf(share).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(app, send.`package`)
            assertEquals("video/*", send.type)
            val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The video goes out as a FileProvider link rather than as a file path.
            assertEquals("mahi.mvmaster.videostatus.provider", uri.authority)
            // Reading the link back gives the made file's size; setUp clears FileProvider's cached
            // folders so that the link maps into this test's storage.
            assertEquals(video.length(), share.contentResolver.openInputStream(uri)!!.readBytes().size.toLong())
        }
    }

    @Test
    fun aMissingAppIsToldWithAToast() {
        TestDevice.setUp()
        val share = share(made(1)[0])
        // With activity checks on, Robolectric refuses to start an intent that no installed app
        // handles, so the app's fallback toast shows.
        shadowOf(TestDevice.app).checkActivities(true)
        share.findViewById<View>(R.id.insta).performClick()
        assertEquals("Please Install Instagram", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun myCreationsListsNewestFirstWithAnAdRowAndOpensAVideo() {
        TestDevice.setUp()
        val videos = made(5)
        val creations = myCreations()
        val list = creations.findViewById<RecyclerView>(R.id.rv_videolist_creation)
        // With five videos the list is v5, an ad row, then v4 down to v1: the ad row follows the
        // newest video.
        assertEquals(listOf(videos[4].path, null) + videos.take(4).reversed().map { it.path }, creations.videolist.toList())
        assertEquals(View.INVISIBLE, creations.findViewById<View>(R.id.tv_novideo).visibility)
        // The list shows and the spinner hides only after a delay, and 4.2 seconds covers it in
        // these tests.
        TestDevice.runFor(4200)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, creations.findViewById<View>(R.id.avi).visibility)

        // Position 0 is v5, the newest.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_video_image).performClick()
        val opened = shadowOf(creations).nextStartedActivity
        assertEquals(Share_Activity::class.java.name, opened.component!!.className)
        assertEquals(videos[4].path, opened.getStringExtra("video_url"))
        assertEquals("notshow", opened.getStringExtra("ads"))
    }

    @Test
    fun deleteAsksThenRemovesTheFileFromDiskAndList() {
        TestDevice.setUp()
        val videos = made(2)
        val creations = myCreations()
        TestDevice.runFor(4200)
        val list = creations.findViewById<RecyclerView>(R.id.rv_videolist_creation)
        // With two videos there is no ad row: position 1 is v1, which is videos[0].
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The dialog's click is handled through the main looper, so it is given a moment to run.
        TestDevice.runFor(100)
        assertTrue(videos[0].exists())

        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestDevice.runFor(100)
        assertFalse(videos[0].exists())
        assertEquals(listOf(videos[1].path), creations.videolist.toList())
        assertEquals(1, list.adapter!!.itemCount)
        // The last broadcast asks the media scanner to scan the deleted file's path.
        val scan = shadowOf(TestDevice.app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(Uri.fromFile(videos[0]), scan.data)
    }

    @Test
    fun noVideosSaysSo() {
        TestDevice.setUp()
        val creations = myCreations()
        // With nothing on disk the message shows at once and the spinner is already gone, without
        // the delay the full list waits for.
        assertEquals(View.VISIBLE, creations.findViewById<View>(R.id.tv_novideo).visibility)
        assertEquals(View.GONE, creations.findViewById<View>(R.id.avi).visibility)
        assertNull(shadowOf(creations).nextStartedActivity)
    }
}
