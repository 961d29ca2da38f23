/*
 * Walks the editor flow in Robolectric. TestDevice and TestMediaStore set up a device with two
 * photos; the main grid's first template is opened, and the preview's create button leads into
 * VideoEditor_Activity. The tests then pick a folder and a photo, run the uCrop activity and feed
 * its result back. They check the shared slot arrays, the rendered video and the failure path. The
 * render test runs ffmpeg on the host, so that binary must be on the path.
 */
package mahi.mvmaster.videostatus

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

import mahi.mvmaster.videostatus.activity.MainActivity
import mahi.mvmaster.videostatus.activity.Share_Activity
import mahi.mvmaster.videostatus.activity.VideoEditor_Activity
import mahi.mvmaster.videostatus.activity.Video_Preview_Activity
import mahi.mvmaster.videostatus.galleryimage.Imagefolder
import mahi.mvmaster.videostatus.galleryimage.PhotosActivity

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /**
     * The default slot images the first template carries, in slot order.
     */
    private val defaults = listOf("http://127.0.0.1:3007/getcat/default1.png", "http://127.0.0.1:3007/getcat/default2.png")

    /**
     * From the app's start: the first template of the grid, created, in the editor.
     */
    private fun editor(): ActivityController<VideoEditor_Activity> {
        TestDevice.setUp()
        TestMediaStore.install()
        // The tests treat folder 0 as holding the blue photo and folder 1 the 1000 by 600 red one.
        TestMediaStore.photo("DCIM/Camera", "red.png", Color.RED, 1000, 600)
        TestMediaStore.photo("Pictures", "blue.png", Color.BLUE)
        val main = TestDevice.launch()
        // Waits for the grid's seven entries and for blackpath to be set; before that, row 0 may
        // not exist yet.
        TestDevice.waitUntil { MainActivity.videoarray.size == 7 && MainActivity.blackpath != null }
        main.findViewById<RecyclerView>(R.id.rv_videolist).findViewHolderForAdapterPosition(0)!!
                .itemView.findViewById<View>(R.id.iv_video_image).performClick()
        val preview = TestDevice.next(main, Video_Preview_Activity::class.java)
        preview.findViewById<View>(R.id.create_video).performClick()
        // The preview starts the editor asynchronously, and Robolectric does not start activities
        // itself, so the test waits for the intent and builds the editor from it.
        TestDevice.waitUntil { shadowOf(preview).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(VideoEditor_Activity::class.java, shadowOf(preview).nextStartedActivity).setup()
    }

    private fun RecyclerView.tap(position: Int, id: Int) {
        // Lets pending layout run so a view holder exists at the position before it is looked up.
        TestDevice.runFor(100)
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    /**
     * Opens the gallery from the editor and the folder at position in it.
     */
    private fun photos(editor: Activity, folder: Int): Pair<Imagefolder, PhotosActivity> {
        editor.findViewById<View>(R.id.tv_select_photos).performClick()
        val folders = TestDevice.next(editor, Imagefolder::class.java)
        folders.findViewById<RecyclerView>(R.id.rv_folder).tap(folder, R.id.set_folder_image)
        return Pair(folders, TestDevice.next(folders, PhotosActivity::class.java))
    }

    /**
     * Taps the first photo and answers with what the crop screen returns.
     */
    private fun crop(photos: PhotosActivity) {
        photos.findViewById<RecyclerView>(R.id.rv_photo).tap(0, R.id.set_folder_image)
        // Tapping a photo starts uCrop for a result; that start is also queued as a plain start,
        // and reading it next clears it so later peeks see only newer ones.
        val request = shadowOf(photos).nextStartedActivityForResult
        shadowOf(photos).nextStartedActivity
        assertEquals(UCrop.REQUEST_CROP, request.requestCode)
        // The crop screen is built from the request's intent, and whatever result it has set by
        // the end of setup is handed back to PhotosActivity as the crop's answer.
        val crop = Robolectric.buildActivity(UCropActivity::class.java, request.intent).setup().get()
        shadowOf(photos).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    @Test
    fun aPhotoFromAFolderIsCroppedToTheRatioIntoTheSelectedSlotAndDeleteRestoresIt() {
        val editor = editor().get()
        // imagePaths holds the defaults and listselect an equal but separate array, so editing one
        // leaves the other unchanged.
        assertEquals(defaults, VideoEditor_Activity.imagePaths.toList())
        assertEquals(defaults, Imagefolder.listselect.toList())
        assertNotSame(VideoEditor_Activity.imagePaths, Imagefolder.listselect)

        val (folders, photos) = photos(editor, 1)
        val names = folders.findViewById<RecyclerView>(R.id.rv_folder)
        assertEquals(2, names.adapter!!.itemCount)
        // PhotosActivity received the tapped folder's index.
        assertEquals(1, photos.int_position)
        // Selecting slot 1 on the photo screen sets the shared index that the crop then fills.
        photos.findViewById<RecyclerView>(R.id.rv_selected_photo).tap(1, R.id.iv_selected_image)
        assertEquals(1, Imagefolder.imageclickpos)
        crop(photos)
        // Slot 1 now holds the crop as a file: URI while slot 0 keeps its default.
        val cropped = Uri.parse(Imagefolder.listselect[1]).path!!
        assertEquals(defaults[0], Imagefolder.listselect[0])
        val image = BitmapFactory.decodeFile(cropped)
        // The cropped image has the 540:980 shape, within 0.01.
        assertEquals(540f / 980f, image.width.toFloat() / image.height, 0.01f)
        // The crop's centre is still the red photo.
        assertEquals(Color.RED, image.getPixel(image.width / 2, image.height / 2))

        // Deleting slot 1 restores its default, so both slots are back to what the template gave.
        photos.findViewById<RecyclerView>(R.id.rv_selected_photo).tap(1, R.id.iv_selected_image_delete)
        assertEquals(defaults, Imagefolder.listselect.toList())

        // Done closes both gallery screens and returns to the editor.
        photos.findViewById<View>(R.id.cv_done).performClick()
        assertTrue(photos.isFinishing)
        assertTrue(folders.isFinishing)
    }

    @Test
    fun aPhotoThatIsNoImageLeavesTheSlot() {
        val editor = editor().get()
        // Overwrites the blue photo's file so it no longer decodes; cropping folder 0's first
        // photo then yields nothing usable, and both slots keep their defaults.
        File(TestMediaStore.photos[1].path).writeText("not an image")
        crop(photos(editor, 0).second)
        assertEquals(defaults, Imagefolder.listselect.toList())
    }

    @Test
    fun createRendersThePhotosIntoTheVideoAndOpensTheShareScreen() {
        val controller = editor()
        val editor = controller.get()
        val (_, photos) = photos(editor, 1)
        crop(photos)
        photos.findViewById<View>(R.id.cv_done).performClick()
        // Pause and resume run onResume, which rebuilds the slot row from the updated listselect.
        controller.pause().resume()
        assertEquals(2, editor.findViewById<RecyclerView>(R.id.rv_slots).adapter!!.itemCount)

        editor.findViewById<View>(R.id.tv_create).performClick()
        // The render runs real ffmpeg on a worker thread, hence the longer wait.
        TestDevice.waitUntil(60) { shadowOf(editor).peekNextStartedActivity() != null }
        val share = shadowOf(editor).nextStartedActivity
        assertEquals(Share_Activity::class.java.name, share.component!!.className)
        assertEquals("show", share.getStringExtra("ads"))
        val video = File(share.getStringExtra("video_url")!!)
        assertEquals(Environment.getExternalStoragePublicDirectory("/MV Video Master"), video.parentFile)
        // the first slot shows in the template's window for the first half
        val frame = ProcessBuilder("ffmpeg", "-v", "error", "-ss", "0.5", "-i", video.path, "-frames:v", "1",
                "-vf", "crop=2:2:iw/2:ih/2", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start().inputStream.readBytes()
        // One 2 by 2 block at the frame centre is read as raw RGB bytes; its first pixel must be
        // strongly red (R above 200, G and B below 60), which is the cropped red photo.
        assertTrue(frame[0].toInt() and 0xff > 200 && frame[1].toInt() and 0xff < 60 && frame[2].toInt() and 0xff < 60)
        // Also checks that the share screen sets up from the intent the editor sent.
        Robolectric.buildActivity(Share_Activity::class.java, share).setup()
    }

    @Test
    fun aFailingRenderSaysSoAndStaysInTheEditor() {
        val editor = editor().get()
        // The template's commands read {picturePath}; deleting that file makes ffmpeg fail, so
        // createvideo takes its failure branch.
        File(editor.intent.getStringExtra("picturePath")!!).delete()
        editor.findViewById<View>(R.id.tv_create).performClick()
        TestDevice.waitUntil(60) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Video Creation Failed", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(editor).peekNextStartedActivity())
        assertFalse(editor.isFinishing)
        // The failure branch deleted its partial output, so the video folder stays empty.
        assertTrue(Environment.getExternalStoragePublicDirectory("/MV Video Master").listFiles()!!.isEmpty())
    }
}
