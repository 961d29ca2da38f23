/*
 * Sits between a template's preview and its share screen. onCreate reads the slot count and the
 * default images from the intent, then seeds Imagefolder's shared slot array with a copy. The
 * gallery screens edit that copy, while imagePaths keeps the defaults for deletes. onResume
 * redraws the slots each time the gallery screens return. createvideo builds the placeholder map,
 * runs the three commands on a worker thread and reports back on the UI thread.
 */
package mahi.mvmaster.videostatus.activity

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_video_editor.*

import mahi.mvmaster.videostatus.R
import mahi.mvmaster.videostatus.galleryimage.Imagefolder
import mahi.mvmaster.videostatus.galleryimage.SelectedimageAdapter
import mahi.mvmaster.videostatus.helper.FileUtils

/**
 * Shows the template and its photo slots, and renders the video with the template's ffmpeg
 * commands: ff_cmd_user, then ff_cmd_video, then ff_cmd, each a line of ffmpeg arguments. In
 * them, {name} stands for the extra of that name (picturePath, blackpath, colorkey_rand,
 * duration, video_resolution, ...), {image1}...{imageN} for the slots' images, {user} and {video}
 * for the first two commands' outputs, and {output} for the video made.
 */
class VideoEditor_Activity : AppCompatActivity(), SelectedimageAdapter.onitemclick {

    companion object {
        lateinit var admobInterstitialAdshare: InterstitialAd
        // The template's default image of each slot.
        var imagePaths: Array<String> = arrayOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_editor)
        supportActionBar!!.hide()

        // image_list needs at least total_image comma-separated entries; "a.png, b.png" with
        // total_image 2 gives ["a.png", "b.png"] after trimming, and fewer entries throw
        // IndexOutOfBoundsException.
        val image_list = intent.getStringExtra("image_list")!!.split(",")
        imagePaths = Array(intent.getStringExtra("total_image")!!.toInt()) { image_list[it].trim() }
        // A copy, so writing a chosen photo into listselect leaves imagePaths' defaults intact for
        // onclickdelete to restore.
        Imagefolder.listselect = imagePaths.copyOf()
        // Every visit to the editor starts with the first slot selected.
        Imagefolder.imageclickpos = 0

        admobInterstitialAdshare = InterstitialAd(this)
        admobInterstitialAdshare.adUnitId = resources.getString(R.string.admobInterstitialAd)
        admobInterstitialAdshare.loadAd(AdRequest.Builder().build())

        Glide.with(this).load(intent.getStringExtra("image")).into(iv_template)
        rv_slots.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        iv_editor_back.setOnClickListener { onBackPressed() }
        tv_select_photos.setOnClickListener { startActivity(Intent(this, Imagefolder::class.java)) }
        tv_create.setOnClickListener { createvideo() }
    }

    override fun onResume() {
        super.onResume()
        // Runs again after Imagefolder or PhotosActivity closes, so slots picked there appear
        // here.
        showslots()
    }

    fun showslots() {
        // A new adapter rather than a notify, so the current selection index is passed in along
        // with the array.
        rv_slots.adapter = SelectedimageAdapter(this, Imagefolder.listselect, this, Imagefolder.imageclickpos)
    }

    /**
     * Selecting a slot records it as the one the gallery will fill, then opens the folder list.
     */
    override fun clickpos(position: Int) {
        Imagefolder.imageclickpos = position
        startActivity(Intent(this, Imagefolder::class.java))
    }

    /**
     * Deleting puts back the template's default image for that slot and selects it.
     */
    override fun onclickdelete(position: Int) {
        Imagefolder.listselect[position] = imagePaths[position]
        Imagefolder.imageclickpos = position
        showslots()
    }

    fun createvideo() {
        // mkdirs does nothing when the folder already exists.
        val folder = Environment.getExternalStoragePublicDirectory("/MV Video Master")
        folder.mkdirs()
        // The millisecond timestamp keeps names of successive renders of one category apart.
        val output = File(folder, intent.getStringExtra("category") + "_" + System.currentTimeMillis() + ".mp4")
        val values = HashMap<String, String>()
        // Every extra becomes a {key} placeholder holding its toString, so a command may use any
        // value the preview passed on, such as {duration}.
        for (key in intent.extras!!.keySet()) {
            values["{$key}"] = intent.extras!!.get(key).toString()
        }
        Imagefolder.listselect.forEachIndexed { i, path ->
            values["{image${i + 1}}"] = if (path.startsWith("file:")) Uri.parse(path).path!! else path
        }
        // Intermediate files live in cacheDir and are overwritten by each render.
        values["{user}"] = File(cacheDir, "user.mp4").path
        values["{video}"] = File(cacheDir, "video.mp4").path
        values["{output}"] = output.path

        val progress = ProgressDialog(this)
        progress.setMessage(getString(R.string.creating_video))
        // Not cancellable, so the user cannot leave while the worker thread still uses this
        // activity.
        progress.setCancelable(false)
        progress.show()
        Thread {
            // All three extras must be present, even if blank, or !! throws on the worker thread.
            val commands = listOf("ff_cmd_user", "ff_cmd_video", "ff_cmd").map { intent.getStringExtra(it)!! }
            // all stops at the first failing command, so later ones never run; a blank command
            // counts as done, so a template with an empty ff_cmd_user runs only the other two.
            val made = commands.all { it.isBlank() || runffmpeg(it, values) }
            // The dialog, toast and activity start must run on the UI thread.
            runOnUiThread {
                progress.dismiss()
                if (made) {
                    // Asks the media scanner to index the new file so galleries list it.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(output)))
                    val intent = Intent(this, Share_Activity::class.java)
                    intent.putExtra("video_url", output.path)
                    intent.putExtra("ads", "show")
                    startActivity(intent)
                } else {
                    // A failed render may have left a partial file; removing it leaves only
                    // finished videos in the folder.
                    output.delete()
                    Toast.makeText(this, R.string.video_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Runs one command through the installed ffmpeg, its words split before the placeholders are
     * replaced, so paths with spaces stay one argument. Its output goes to cacheDir/ffmpeg.log.
     */
    fun runffmpeg(command: String, values: Map<String, String>): Boolean {
        // The first argument is the ffmpeg binary path that FileUtils returns.
        val args = arrayListOf(FileUtils.getFfmpegFile(this).path)
        // "-i {image1} -t {duration}" splits into four words; {image1} then becomes "/sd/My
        // Photos/a.jpg" as a single argument.
        command.trim().split(Regex("\\s+")).mapTo(args) { word ->
            values.entries.fold(word) { arg, value -> arg.replace(value.key, value.value) }
        }
        return try {
            // Both streams go to the log file rather than an unread pipe, and waitFor blocks this
            // worker thread until ffmpeg exits; exit code 0 counts as success.
            ProcessBuilder(args).redirectErrorStream(true).redirectOutput(File(cacheDir, "ffmpeg.log"))
                    .start().waitFor() == 0
        } catch (e: IOException) {
            false
        }
    }
}
