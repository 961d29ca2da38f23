/*
 * Plays a preview video and prepares it for editing or saving on the device. The create and
 * download handlers check connectivity and free space, take a file name from the edit_video URL,
 * create a hidden temp folder and an empty target file, then either queue a download through the
 * shared DownloadManager or, if the file is already there, go on at once. A finished download, or
 * an existing file on the create path, leads to getffmcmd, which fetches editing parameters from
 * the server and opens VideoEditor_Activity with them and the local path. progressDialog,
 * squareProgressBar and videoFile are shared by these steps, so setDownloadDialog must run before
 * any click and videoFile must be set before getffmcmd.
 */
package mahi.mvmaster.videostatus.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StatFs
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import cn.jzvd.Jzvd

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.bumptech.glide.Glide
import com.coolerfall.download.DownloadCallback
import com.coolerfall.download.DownloadManager
import com.coolerfall.download.DownloadRequest
import com.coolerfall.download.OkHttpDownloader
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdSettings
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import mahi.mvmaster.videostatus.R
import mahi.mvmaster.videostatus.customJzvd.JzvdStd_video_player
import mahi.mvmaster.videostatus.download.CheckSDCard
import mahi.mvmaster.videostatus.helper.SquareProgressBar

import okhttp3.OkHttpClient

import org.json.JSONObject

class Video_Preview_Activity : Activity() {
    /**
     * Static state outlives one instance of the screen, so a download queued here can still be
     * cancelled or released after the activity is recreated.
     */
    companion object {
        /**
         * Set to the newest instance in onCreate and never cleared in this class.
         */
        var instance: Video_Preview_Activity? = null

        var googleBanner: String? = null
        var selectedAds: String? = null

        /**
         * Id returned by DownloadManager.add in downloadFile; the dialog's cancel button and
         * onBackPressed pass it to cancel the running download.
         */
        var fileDownloadingId: Int = 0

        /**
         * Built in onCreate, released and nulled in onSuccess, and rebuilt in onResume while no
         * download dialog is showing; null checks before cancel rely on this cycle.
         */
        var downloadManager: DownloadManager? = null


        /**
         * True only when the primary external storage state equals MEDIA_MOUNTED; read-only or
         * removed media count as unavailable.
         */
        fun externalMemoryAvailable(): Boolean {
            return android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED

        }

        /**
         * Divides by 1024 at most twice with integer division, so fractions are dropped and the
         * largest unit is MB. Example: 1536 bytes gives 1 with ":KB", and 3,145,728 bytes gives
         * "3:MB". Below 1024 the number is returned with no suffix and no colon.
         */
        fun formatSize(bytes: Long): String {
            var bytes = bytes
            val kilo: Long = 1024
            var suffix: String? = null
            // The colon before the unit is the separator the click handlers split on to read the
            // number and the unit apart.
            if (bytes >= kilo) {
                bytes /= kilo
                suffix = ":KB"
                if (bytes >= kilo) {
                    bytes /= kilo
                    suffix = ":MB"
                }
            }
            val resultBuffer = StringBuilder(bytes.toString())
            if (suffix != null) resultBuffer.append(suffix)
            return resultBuffer.toString()
        }

        /**
         * Free space is available blocks times block size, both as Long so large volumes do not
         * overflow Int. Example: 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, which
         * formatSize turns into "7812:MB".
         */
        fun getAvailableExternalMemorySize(): String? {
            if (externalMemoryAvailable()) {
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSizeLong
                val availableBlocks = stat.availableBlocksLong
                return formatSize(availableBlocks * blockSize)
            } else {
                // An empty string splits to one empty part, which the click handlers' trim check
                // treats as nothing to do.
                return ""
            }
        }
    }

    lateinit var video: String
    lateinit var category: String
    lateinit var image: String
    lateinit var video_name: String
    lateinit var edit_video: String
    lateinit var nativeAd: UnifiedNativeAd

    lateinit var videoPlayer: JzvdStd_video_player
    var adContainer: FrameLayout? = null
    lateinit var nativeAdfb: NativeAd

    var backButton: ImageView? = null
    var create_now: ImageView? = null
    var downloadButton: ImageButton? = null
    var shareButton: ImageButton? = null

    /**
     * Path of the local copy, set from videoFile once a file is known to exist or has finished
     * downloading.
     */
    var filePath: String? = null

    var isDownloading: Boolean = false
    var progressBar: ProgressBar? = null
    /**
     * Built once by setDownloadDialog in onCreate; both click handlers, the download callbacks and
     * onBackPressed read it, so it must exist before any user action.
     */
    lateinit var progressDialog: Dialog

    /**
     * Cleared before each server response is added, so index 0 always holds the latest parameters
     * that getffmcmd sends to the editor.
     */
    var ffm_cmd: ArrayList<FFM_cmd> = ArrayList<FFM_cmd>()


    var downloadFileName: String = ""
    var downloadUrl: String = ""

    var saveDirectory: File? = null
    var videoFile: File? = null
    /**
     * Page number sent as a path segment of the server request; parsed from the totalpage extra in
     * onCreate.
     */
    var totalpage: Int = 1
    var loadingDialog: ProgressDialog? = null

    /**
     * Progress view inside progressDialog; the download callback moves it during transfer and
     * getffmcmd sets it to 100 once parameters arrive.
     */
    lateinit var squareProgressBar: SquareProgressBar

    /**
     * Holds the nine string fields of one server response unchanged, to be copied into the editor
     * intent under the same keys.
     */
    class FFM_cmd(
        var total_image: String,
        var image_list: String,
        var image_ratio: String,
        var video_resolution: String,
        var ff_cmd: String,
        var duration: String,
        var colorkey_rand: String,
        var ff_cmd_video: String,
        var ff_cmd_user: String
    )

    var video_pos: Int = 0


    /**
     * Requests the category, page and video_name path on the configured server host and, on
     * success, hands the parameters, the source video URL and the local file path to
     * VideoEditor_Activity. On network or parse failure the dialog closes and the create button
     * becomes clickable again.
     */
    private fun getffmcmd() {
        Log.e("page", "" + totalpage)
        AndroidNetworking.get("http://" + getString(R.string.server_host) + ":3007/getcat/" + category + "/" + totalpage + "/" + video_name)
            .setTag("test")
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // Setting 100 here completes the bar, since onProgress never draws a full 100.
                    squareProgressBar.setProgress(100)

                    Log.e("ffm", "" + response!!.getString("total_image"))
                    // Each getString throws JSONException if its key is absent, and the listener
                    // then does not reach the editor launch.
                    ffm_cmd.clear()
                    ffm_cmd.add(
                        FFM_cmd(
                            response.getString("total_image"),
                            response.getString("image_list"),
                            response.getString("image_ratio"),
                            response.getString("video_resolution"),
                            response.getString("ff_cmd"),
                            response.getString("duration"),
                            response.getString("colorkey_rand"),
                            response.getString("ff_cmd_video"),
                            response.getString("ff_cmd_user")
                        )
                    )

                    // The dialog is closed before the editor opens, so onResume sees it hidden on
                    // return and rebuilds the download manager.
                    progressDialog.dismiss()
                    val intent = Intent(this@Video_Preview_Activity, VideoEditor_Activity::class.java)
                    intent.putExtra("total_image", ffm_cmd[0].total_image)
                    intent.putExtra("image_list", ffm_cmd[0].image_list)
                    intent.putExtra("image_ratio", ffm_cmd[0].image_ratio)
                    intent.putExtra("video_resolution", ffm_cmd[0].video_resolution)
                    intent.putExtra("ff_cmd", ffm_cmd[0].ff_cmd)
                    intent.putExtra("ff_cmd_video", ffm_cmd[0].ff_cmd_video)
                    intent.putExtra("ff_cmd_user", ffm_cmd[0].ff_cmd_user)
                    intent.putExtra("duration", ffm_cmd[0].duration)
                    intent.putExtra("colorkey_rand", ffm_cmd[0].colorkey_rand)
                    intent.putExtra("opt_video", video)
                    // videoFile is always assigned by the click handlers before either path
                    // reaches this request, so the editor gets the downloaded or existing local
                    // file.
                    intent.putExtra("picturePath", videoFile!!.path)
                    intent.putExtra("video_title", edit_video)
                    intent.putExtra("image", image)
                    intent.putExtra("category", category)
                    intent.putExtra("blackpath", MainActivity.blackpath)
                    startActivity(intent)
                    Log.e("edit_videopath", videoFile!!.path)


                }

                // Restoring clickability lets the user retry; the local file is kept, so a retry
                // skips the download and calls this request again.
                override fun onError(anError: ANError?) {
                    Log.e("error", "" + anError)
                    progressDialog.dismiss()
                    handleClick(true)
                }


            })
    }

    /**
     * Loads an AdMob unified native ad into the download dialog's placeholder. Each loaded ad is
     * stored in nativeAd, inflated from ad_creation, filled by populateUnifiedNativeAdView and
     * swapped in for whatever the container held before.
     */
    private fun native_ad(adContainer: FrameLayout, nativeAdLayout: NativeAdLayout) {
        var adLoader: AdLoader = AdLoader.Builder(
            this,
            resources.getString(R.string.admob_nativ)
        )
            .forUnifiedNativeAd { unifiedNativeAd ->
                nativeAd = unifiedNativeAd
                val inflater = LayoutInflater.from(this)
                val adView =
                    inflater.inflate(R.layout.ad_creation, null) as RelativeLayout
                val unifiedNativeAdView = adView.findViewById<UnifiedNativeAdView>(R.id.unified)
                val cardView = adView.findViewById<CardView>(R.id.card)
                populateUnifiedNativeAdView(unifiedNativeAd, unifiedNativeAdView, cardView)
                // Clearing first keeps only one ad in the container when a later load also
                // succeeds.
                adContainer.removeAllViews()
                adContainer.addView(adView)
            }
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build()).build()
            )
            .withAdListener(object : AdListener() {
                // Load failures are ignored; the error code is not used.
                override fun onAdFailedToLoad(i: Int) {}
            })
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Same loading steps as native_ad, but with the ad_creation_banner layout and the variant that
     * has no media view, for the banner placeholder at the top of the screen.
     */
    private fun native_ad_banner(adContainer: FrameLayout) {
        var adLoader: AdLoader = AdLoader.Builder(
            this,
            resources.getString(R.string.admob_nativ)
        )
            .forUnifiedNativeAd { unifiedNativeAd ->
                nativeAd = unifiedNativeAd
                val inflater = LayoutInflater.from(this)
                val adView =
                    inflater.inflate(R.layout.ad_creation_banner, null) as RelativeLayout
                val unifiedNativeAdView = adView.findViewById<UnifiedNativeAdView>(R.id.unified)
                val cardView = adView.findViewById<CardView>(R.id.card)
                populateUnifiedNativeAdView_banner(unifiedNativeAd, unifiedNativeAdView, cardView)
                adContainer.removeAllViews()
                adContainer.addView(adView)
            }
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build()).build()
            )
            .withAdListener(object : AdListener() {
                // Load failures are ignored; the error code is not used.
                override fun onAdFailedToLoad(i: Int) {}
            })
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Asks the media scanner to rescan videoFile's path so the media index drops or updates the
     * entry after the file changes.
     */
    fun callBroadCast() {
        Log.e("deleteerror", "" + videoFile)
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(videoFile)
        sendBroadcast(intent)
    }

    /**
     * Removes the local target file after a failed or cancelled download. This matters because the
     * click handlers skip downloading whenever the file already exists, and an empty or partial
     * file left behind would be treated as complete.
     */
    fun deleteVideo() {
        try {
            // A null videoFile throws at the !! and lands in the catch, so no broadcast is sent.
            File(videoFile!!.path).delete()
            Log.e("deleteerror", videoFile!!.path)
            callBroadCast()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("deleteerror", "" + e.message)
        }

    }

    /**
     * Receives DownloadManager events for the single request queued by downloadFile and drives the
     * dialog, the next server step or the cleanup.
     */
    inner class VideoDownloadCallback : DownloadCallback() {

        override fun onStart(downloadId: Int, totalBytes: Long) {
        }

        override fun onRetry(downloadId: Int) {}

        override fun onProgress(downloadId: Int, downloaded: Long, total: Long) {
            // Integer percentage of the transfer. Example: 5,242,880 of 10,485,760 bytes gives 50.
            val percent = (downloaded * 100) / total
            // Exactly 100 is not drawn here; getffmcmd sets the full bar after the parameters come
            // back.
            if (percent != 100L) {
                squareProgressBar.setProgress(percent.toDouble())
            }

        }

        /**
         * On success the manager is released and nulled before moving on, which is why onResume
         * builds a new one. Both the create and the download button reach getffmcmd through this
         * path once a download completes.
         */
        @SuppressLint("WrongConstant")
        override fun onSuccess(downloadId: Int, path: String?) {
            try {
                if (videoFile != null) {
                    create_now!!.isEnabled = true
                    filePath = videoFile!!.path
                    if (downloadManager != null) {
                        downloadManager!!.release()
                        downloadManager = null
                    }
                    getffmcmd()


                } else {
                    // Without a file there is nothing to edit, so the button is only re-enabled,
                    // after a three second delay.
                    Handler().postDelayed(Runnable { create_now!!.isEnabled = true }, 3000)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Handler().postDelayed(Runnable { create_now!!.isEnabled = true }, 3000)
            }

        }

        /**
         * Closes the dialog, restores the create button and deletes the file so that the next
         * click downloads it again instead of treating it as present.
         */
        override fun onFailure(downloadId: Int, statusCode: Int, message: String?) {
            Log.e("failtodownload", "" + downloadId)
            Log.e("failtodownload", "" + statusCode)
            Log.e("failtodownload", "" + message)
            progressDialog.dismiss()
            handleClick(true)
            deleteVideo()
        }
    }

    /**
     * The parent call runs first; the rest only releases players and finishes when the download
     * dialog is not showing, so back presses during a download leave it running.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!progressDialog.isShowing()) {
            Jzvd.releaseAllVideos()
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        try {
                            if (downloadManager != null) {
                                downloadManager!!.cancel(fileDownloadingId)
                            }

                            Jzvd.releaseAllVideos()
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        Jzvd.releaseAllVideos()
                        finish()
                    }
                } else {
                    Jzvd.releaseAllVideos()
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Reads the extras, starts preview playback, builds the shared download manager, wires the
     * back, create, download and share buttons and builds the download dialog. The opt_video,
     * category, video_name, edit_video, image and totalpage extras must all be present, because
     * each is assigned to a non-null property.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preview_video_activity)
        // Published for other screens through the companion before anything else in setup can
        // fail.
        instance = this

        backButton = findViewById(R.id.backbtn)
        backButton!!.setOnClickListener {
            Jzvd.releaseAllVideos()
            finish()
        }

        val bannerContainer = findViewById<FrameLayout>(R.id.fl_adplaceholder_banner)
        native_ad_banner(bannerContainer)
        // Every other visit shows the interstitial ad
        if (SplashActivity.store.isclickads == 0) {
            // The interstitial is shown only if it has already finished loading; otherwise this
            // visit passes without an ad but the counter still flips.
            if (MainActivity.admobInterstitialAd.isLoaded) {
                // A one second notice is shown before the ad appears, then closed after it is
                // shown.
                val loadingDialog = ProgressDialog(this@Video_Preview_Activity)
                loadingDialog.setTitle("MV Video Master Inform")
                loadingDialog.setMessage("Showing Ads")
                loadingDialog.show()
                Handler().postDelayed(Runnable {
                    // Shows the interstitial first, then dismisses the progress dialog.
                    MainActivity.admobInterstitialAd.show()
                    loadingDialog.dismiss()
                }, 1000)
            }
            // Writing 1 makes the next visit take the other branch, which writes 0 back, so the ad
            // check alternates between visits.
            SplashActivity.store.putclickads(1)
        } else if (SplashActivity.store.isclickads == 1) {
            SplashActivity.store.putclickads(0)
        }
        video = intent.getStringExtra("opt_video")
        category = intent.getStringExtra("category")
        video_name = intent.getStringExtra("video_name")
        edit_video = intent.getStringExtra("edit_video")
        image = intent.getStringExtra("image")
        video_pos = intent.getIntExtra("video_pos", 0)
        // Integer.parseInt throws NumberFormatException unless totalpage is a decimal string.
        totalpage = Integer.parseInt(intent.getStringExtra("totalpage"))

        // Three worker threads over a default OkHttp client; this instance is shared through the
        // companion and replaced in onResume.
        downloadManager = DownloadManager.Builder().context(this)
            .downloader(OkHttpDownloader.create(OkHttpClient.Builder().build()))
            .threadPoolSize(3)
            .build()

        // Video Player
        videoPlayer = findViewById(R.id.video_view)

        // The poster shows the thumbnail image until playback draws frames; onResume repeats these
        // three steps because onPause releases all players.
        Glide.with(this).load(image).into(videoPlayer.posterImageView)
        videoPlayer.setUp(video, "")
        videoPlayer.startVideo()


        // VIDEO CREATE BUTTON
        create_now = findViewById(R.id.create_video)
        create_now!!.setOnClickListener {
            // Clicks are disabled first so a second tap cannot queue another download; every
            // failure branch must call handleClick(true) to re-enable them.
            handleClick(false)
            if (isConnectingToInternet()) {
                try {
                    // The dialog's ad placeholder exists once setDownloadDialog has run, which
                    // happens before any click can arrive.
                    val frameLayout =
                        progressDialog.findViewById<FrameLayout>(R.id.fl_adplaceholder)
                    val nativeAdLayout =
                        progressDialog.findViewById<NativeAdLayout>(R.id.fb_native_ad_container)
                    native_ad(frameLayout, nativeAdLayout)


                    val string = getAvailableExternalMemorySize()

                    // The string is expected as "number:unit"; for example "7812:MB" splits into
                    // "7812" and "MB".
                    val split = string!!.split(":")
                    if (split != null && split.isNotEmpty() && split[0] != null) {
                        if (!split[0].trim().isEmpty()) {
                            try {
                                // Passes only for more than 100 MB. Here a low reading just shows
                                // a warning and the steps below still run.
                                if (Integer.parseInt(split[0]) > 100 && split[1] == "MB") {
                                } else {
                                    Toast.makeText(this, "Memory Low", Toast.LENGTH_SHORT).show()
                                }
                                // The name is everything after the last slash of the URL. Example:
                                // "a/b/clip.mp4" gives "clip.mp4"; a URL with no slash is used
                                // whole.
                                downloadUrl = edit_video
                                downloadFileName =
                                    downloadUrl.substring(
                                        downloadUrl.lastIndexOf("/") + 1,
                                        downloadUrl.length
                                    )
                                // On this path the files go under the app's internal files
                                // directory, in a folder named after the app.
                                if (CheckSDCard.isSDCardPresent()) {
                                    saveDirectory =
                                        File("${filesDir}/" + resources.getString(R.string.app_name))
                                } else {
                                    Toast.makeText(
                                        this@Video_Preview_Activity,
                                        "Oops!! There is no SD Card.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                // mkdirs creates any missing parents, so the nested .Temp_Video
                                // folder can be created in the next step.
                                if (!saveDirectory!!.exists()) {
                                    saveDirectory!!.mkdirs()
                                }
                                // The leading dot hides the folder from most file listings, and
                                // the .nomedia file below keeps media scanners out of it.
                                saveDirectory = File(saveDirectory, ".Temp_Video")
                                if (!saveDirectory!!.exists()) {
                                    saveDirectory!!.mkdirs()
                                }
                                try {
                                    var nomedia = File(saveDirectory!!.absolutePath + "/.nomedia")
                                    nomedia.createNewFile()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    Log.e("createerror", e.message)
                                }
                                // The same URL always maps to the same local file, which is how an
                                // earlier download is reused.
                                videoFile = File(saveDirectory, downloadFileName)
                                // An empty file is created before downloading; a later failure or
                                // cancel must delete it, or the next click would take the
                                // existing-file branch.
                                if (!videoFile!!.exists()) {
                                    try {
                                        videoFile!!.createNewFile()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                    downloadFile()
                                } else {
                                    // An existing file is taken as a finished download and goes
                                    // straight to the server request without downloading again.
                                    if (videoFile != null) {
                                        filePath = videoFile!!.path
                                        getffmcmd()
                                    } else {
                                        handleClick(true)
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e("createerror", "error:" + e.message)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Without a network, clicks are restored at once and nothing is created or
                // downloaded.
                handleClick(true)
                Toast.makeText(this, "Please Connect to Internet.", Toast.LENGTH_SHORT)
                    .show()

            }

        }
        // VIDEO DOWNLOAD BUTTON
        downloadButton = findViewById(R.id.download)
        // Same preparation as the create button, but the file goes under the external storage
        // root, and low memory stops the work instead of only warning.
        downloadButton!!.setOnClickListener {

            handleClick(false)
            if (isConnectingToInternet()) {

                try {
                    val string: String? = getAvailableExternalMemorySize()

                    val split = string!!.split(":")
                    if (split != null && split.isNotEmpty() && split[0] != null) {
                        if (!split[0].trim().isEmpty()) {
                            try {
                                // Example: "7812:MB" passes, while "512:KB" fails because its unit
                                // is not MB, even though the number is large.
                                if (Integer.parseInt(split[0]) > 100 && split[1] == "MB") {
                                    downloadUrl = edit_video
                                    downloadFileName =
                                        downloadUrl.substring(
                                            downloadUrl.lastIndexOf("/") + 1,
                                            downloadUrl.length
                                        )
                                    Log.e("downloadfilename", "" + downloadFileName)
                                    // External storage is used here, so the copy lands outside the
                                    // app's private files, unlike the create path.
                                    saveDirectory =
                                        File("${Environment.getExternalStorageDirectory()}/" + resources.getString(R.string.app_name))
                                    // mkdir creates only the last folder, so this relies on the
                                    // external storage root already existing.
                                    if (!saveDirectory!!.exists()) {
                                        saveDirectory!!.mkdir()
                                    }
                                    saveDirectory = File(saveDirectory, ".Temp_Video")
                                    if (!saveDirectory!!.exists()) {
                                        saveDirectory!!.mkdir()
                                    }
                                    videoFile = File(saveDirectory, downloadFileName)
                                    // A new download ends in onSuccess, which also calls getffmcmd
                                    // and so opens the editor.
                                    if (!videoFile!!.exists()) {
                                        try {
                                            videoFile!!.createNewFile()
                                        } catch (e: IOException) {
                                            e.printStackTrace()

                                        }

                                        downloadFile()
                                    } else {
                                        // An existing file only gets a toast and a stored path; no
                                        // server request is made.
                                        if (videoFile != null) {
                                            Toast.makeText(this, "Already Downloaded", Toast.LENGTH_SHORT).show()
                                            filePath = videoFile!!.path
                                        } else {
                                            handleClick(true)
                                        }
                                    }
                                } else {
                                    Toast.makeText(this, "Memory Low", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            } else {
                handleClick(true)
                Toast.makeText(this, "Please Connect to Internet.", Toast.LENGTH_SHORT).show()

            }
        }
        // Must run before any click handler above can fire, because those handlers and the
        // download callbacks use progressDialog and squareProgressBar.
        setDownloadDialog()
        // VIDEO SHARE BUTTON
        shareButton = findViewById(R.id.share_video)
        // Shares the edit_video URL as plain text through the system chooser; nothing is
        // downloaded for this.
        shareButton!!.setOnClickListener {
            val uri = Uri.parse(edit_video)
            val share = Intent(Intent.ACTION_SEND)
            share.setType("text/plain")
            share.putExtra(Intent.EXTRA_TEXT, uri.toString())
            startActivity(Intent.createChooser(share, null))
        }
    }

    /**
     * activeNetworkInfo is null when there is no default network, which counts as offline.
     */
    fun isConnectingToInternet(): Boolean {
        val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivity.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Only clickability is changed here; onSuccess changes isEnabled instead, and the two flags
     * are separate.
     */
    fun handleClick(value: Boolean) {
        try {
            create_now!!.isClickable = value
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Restarts preview playback that onPause stopped and makes the create button clickable again,
     * for example after returning from the editor.
     */
    override fun onResume() {
        super.onResume()
        Glide.with(this).load(image).into(videoPlayer.posterImageView)
        videoPlayer.setUp(video, "")
        videoPlayer.startVideo()
        try {
            handleClick(true)
            // The manager is replaced only while no download dialog is showing, so a running
            // download keeps the manager that owns it.
            if (progressDialog != null && !progressDialog.isShowing) {
                downloadManager?.release()
                downloadManager = DownloadManager.Builder().context(this)
                    .downloader(OkHttpDownloader.create(OkHttpClient.Builder().build()))
                    .threadPoolSize(3)
                    .build()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * All player instances are released when the screen leaves the foreground; onResume sets the
     * player up again.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Queues edit_video for download into videoFile and records the request id for cancelling.
     * videoFile must already be set by a click handler.
     */
    fun downloadFile() {
        try {
            // The dialog appears before the request is added so progress callbacks always have a
            // visible bar to update.
            progressDialog.show()
            isDownloading = true
            // Up to five retries two seconds apart, progress reported about once a second, on
            // mobile or Wi-Fi networks; VideoDownloadCallback handles every outcome.
            fileDownloadingId = downloadManager!!.add(
                DownloadRequest.Builder().url(edit_video).retryTime(5)
                    .retryInterval(2, TimeUnit.SECONDS).progressInterval(1, TimeUnit.SECONDS)
                    .priority(com.coolerfall.download.Priority.HIGH)
                    .allowedNetworkTypes(DownloadRequest.NETWORK_MOBILE or DownloadRequest.NETWORK_WIFI)
                    .destinationFilePath(videoFile!!.path)
                    .downloadCallback(VideoDownloadCallback()).build()
            )
        } catch (e: Exception) {
        }

    }



    /**
     * Binds a loaded AdMob ad to the inflated view. Each asset view is registered on the ad view
     * before setNativeAd, so the SDK can find the views it tracks.
     */
    fun populateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView,
        parent: CardView?
    ) {
        // Set the media view.
        val mediaView = adView.findViewById<com.google.android.gms.ads.formats.MediaView>(R.id.ad_media)
        // Only this variant registers a media view; the banner variant below shows no media.
        adView.mediaView = mediaView

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline

        // Missing optional assets are hidden.
        if (nativeAd.body == null) {
            // INVISIBLE keeps the space of body, button, stars and advertiser so the layout does
            // not shift, while GONE collapses icon, price and store entirely.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView.visibility = View.GONE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView.visibility = View.GONE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // Called after all assets are filled, which hands the ad object to the view so it can
        // record impressions and clicks.
        adView.setNativeAd(nativeAd)

        val vc = nativeAd.videoController

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                // Only defers to the base callback; nothing extra happens here.
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            })
        }
    }

    /**
     * Same binding as populateUnifiedNativeAdView without a media view, for the smaller banner
     * layout, with the same INVISIBLE and GONE rules for missing assets.
     */
    fun populateUnifiedNativeAdView_banner(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView,
        parent: CardView?
    ) {
        // Set ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline

        // Missing optional assets are hidden.
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView.visibility = View.GONE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView.visibility = View.GONE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        adView.setNativeAd(nativeAd)

        val vc = nativeAd.videoController

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                // Only defers to the base callback; nothing extra happens here.
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            })
        }
    }


    /**
     * Builds the non-cancelable download dialog once: no title, transparent window, a square bar
     * starting at 0 around the video's thumbnail, and a cancel button.
     */
    fun setDownloadDialog() {
        progressDialog = Dialog(this)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(R.layout.download_progress)
        progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Neither outside touches nor the back key close it, so the dialog is only dismissed by
        // code or by its cancel button.
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setCancelable(false)
        // The bar's view is found inside the dialog's layout, so it is only valid after
        // setContentView above.
        squareProgressBar = progressDialog.findViewById(R.id.subi2)
        squareProgressBar.setColor("#ffffff");
        squareProgressBar.setProgress(0)

        squareProgressBar.setRoundedCorners(true);
        squareProgressBar.setOpacity(true)
        squareProgressBar.showProgress(true);
        squareProgressBar.setWidth(8);
        Glide.with(this).load(image).into(squareProgressBar.imageView!!)
        val cancel_download = progressDialog.findViewById<ImageView>(R.id.iv_dia_cancel)
        // Cancels by the stored id, closes the dialog, restores the create button and deletes the
        // partial file. When the manager has already been nulled after a success, the tap does
        // nothing.
        cancel_download.setOnClickListener {
            if (downloadManager != null) {
                downloadManager!!.cancel(fileDownloadingId)
                progressDialog.dismiss()
                handleClick(true)
                deleteVideo()

            }
        }
    }

    /**
     * Loads an Audience Network native ad and, once it arrives, hands it with the target layout to
     * inflateAd; load failures are only logged.
     */
    fun showFBNativeAds(context: Context?, nativeAdLayout: NativeAdLayout) {
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID")
        // The ad object is kept in a field so the load callback can pass the same instance on to
        // inflateAd.
        nativeAdfb = NativeAd(context, resources.getString(R.string.fb_nativ))

        nativeAdfb.setAdListener(object : NativeAdListener {
            override fun onAdClicked(ad: Ad?) {}
            override fun onMediaDownloaded(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
            override fun onError(ad: Ad?, adError: AdError?) {
                // Native ad failed to load
                Log.e("load", "fail" + adError!!.errorMessage)
            }

            // Inflation happens only after a successful load, so inflateAd always receives an ad
            // with content.
            override fun onAdLoaded(ad: Ad?) {
                Log.e("load", "ok")
                inflateAd(context, nativeAdfb, nativeAdLayout)


            }
        })

        // Request an ad
        nativeAdfb.loadAd()
    }

    /**
     * Builds the ad view from native_ad_layout_1 into nativeAdLayout, fills its text and wires its
     * clicks; any failure is printed and leaves the layout as it was.
     */
    fun inflateAd(context: Context?, nativeAd: NativeAd, nativeAdLayout: NativeAdLayout) {
        // Detaches the ad from views it may have been registered with before, so it is bound only
        // to the views created here.
        nativeAd.unregisterView()
        try {

            val inflater = LayoutInflater.from(context)
            // Inflated with attachToRoot false so the cast applies to the LinearLayout itself; it
            // is added to the layout on its own next.
            val adView: LinearLayout = inflater.inflate(
                R.layout.native_ad_layout_1,
                nativeAdLayout,
                false
            ) as LinearLayout

            // Each call adds another view, so calling this twice on one layout leaves two ad views
            // in it.
            nativeAdLayout.addView(adView)
            // Add the AdOptionsView
            val adChoicesContainer: LinearLayout =
                adView.findViewById<LinearLayout>(R.id.ad_choices_container)
            val adOptionsView =
                AdOptionsView(context, nativeAd, nativeAdLayout)
            adChoicesContainer.removeAllViews()
            // The options view is inserted at index 0 after clearing, so the choices container
            // holds exactly one.
            adChoicesContainer.addView(adOptionsView, 0)

            // Create native UI using the ad metadata.
            val nativeAdIcon = adView.findViewById<AdIconView>(R.id.native_ad_icon)
            val nativeAdTitle =
                adView.findViewById<TextView>(R.id.native_ad_title)
            val nativeAdMedia =
                adView.findViewById<MediaView>(R.id.native_ad_media)
            val nativeAdSocialContext =
                adView.findViewById<TextView>(R.id.native_ad_social_context)
            val nativeAdBody =
                adView.findViewById<TextView>(R.id.native_ad_body)
            val sponsoredLabel =
                adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
            val nativeAdCallToAction =
                adView.findViewById<Button>(R.id.native_ad_call_to_action)

            // Setting the Text.
            nativeAdCallToAction.setVisibility(
                if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            )
            // The call-to-action text is set even when the button is hidden; hiding uses
            // INVISIBLE, so its space stays.
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction())
            nativeAdTitle.setText(nativeAd.getAdvertiserName())
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext())
            nativeAdBody.setText(nativeAd.getAdBodyText())
            sponsoredLabel.setText(nativeAd.sponsoredTranslation)


            // Only the title and the call-to-action button are passed as clickable, so taps on the
            // body or the social context text do not open the ad.
            val clickableViews = ArrayList<View>()
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)

            // Register the Title and CTA button to listen for clicks.
            nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
