/*
 * Main screen of a video-template app: it fetches a category list and paged video lists from a
 * JSON server, shows them in two RecyclerViews and loads more pages as the user scrolls to the
 * bottom. onCreate wires everything in a fixed order: it prepares an ffmpeg binary, starts the
 * category request, loads native and interstitial ads, builds the download manager and loading
 * dialog, and downloads a shared black image once storage permission is granted. getcategory picks
 * the first category and hands off to jsonlist, which fetches pages from total_page downward into
 * the shared static videoarray. Null entries in videoarray and in the saved-videos list mark ad
 * slots between real items. Taps on categories and videos come back through the adapter callbacks
 * catclick and videoclick.
 */
package mahi.mvmaster.videostatus.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.bumptech.glide.Glide
import com.coolerfall.download.DownloadCallback
import com.coolerfall.download.DownloadManager
import com.coolerfall.download.DownloadRequest
import com.coolerfall.download.OkHttpDownloader
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.navigation.NavigationView

import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.ad_creation.view.*

import mahi.mvmaster.videostatus.R
import mahi.mvmaster.videostatus.adapter.Category_Adapter
import mahi.mvmaster.videostatus.adapter.Videolist_Adapter
import mahi.mvmaster.videostatus.download.CheckSDCard
import mahi.mvmaster.videostatus.helper.FileUtils

import nl.bravobit.ffmpeg.CpuArch
import nl.bravobit.ffmpeg.CpuArchHelper

import okhttp3.OkHttpClient

import org.json.JSONArray

class MainActivity : AppCompatActivity(), Category_Adapter.Oncatclick, Videolist_Adapter.Onclick, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Filled once by getcategory from the server response and handed to Category_Adapter; entries
     * are never removed.
     */
    var categorylist: ArrayList<Category> = ArrayList()
    /**
     * Holds the most recently loaded native ad from either native_ad or native_ad_banner, each
     * load replacing the previous one.
     */
    lateinit var nativeAd: UnifiedNativeAd
    lateinit var categoryAdapter: Category_Adapter
    /**
     * Name of the category whose pages jsonlist is currently fetching; first set by getcategory,
     * so it must not be read before that response arrives.
     */
    lateinit var cat: String
    lateinit var videoAdapter: Videolist_Adapter
    lateinit var loading_dia: Dialog
    /**
     * Next page number to request; pages are fetched from the category's total_page downward, so
     * this counts down to 0, which stops further appends.
     */
    var startpage: Int = 1
    /**
     * Set true after any successful list or category response and false when the category request
     * fails.
     */
    var slownet: Boolean = false
    var blackImageFile: File? = null
    var tempDir: File? = null
    /**
     * Id returned by the download manager for the black-image request.
     */
    var fileDownloadingId = 0
    var downloadManager: DownloadManager? = null
    /**
     * SharedPreferences key under which isSupported records which ffmpeg binary version was
     * copied.
     */
    var KEY_PREF_VERSION: String = "ffmpeg_version"
    /**
     * Rebuilt on every read from the server_host string resource; its last path segment also
     * becomes the local file name in Downloadimage.
     */
    val blackUrl: String
        get() = "http://" + getString(R.string.server_host) + ":3012/getcat/New/black.png"


    /**
     * Static state that outlives a single MainActivity instance, which is why onCreate clears
     * videoarray before reloading.
     */
    companion object {
        /**
         * Video list backing Videolist_Adapter; a null entry is an ad slot, not a video.
         */
        var videoarray: ArrayList<Videodata?> = ArrayList()
        lateinit var admobInterstitialAd: InterstitialAd
        lateinit var fbInterstitialAd: com.facebook.ads.InterstitialAd
        /**
         * Local path of the black image, set only once the file is known to exist (already on disk
         * or just downloaded).
         */
        var blackpath:String?=null
    }

    /**
     * Requests the category array, builds the horizontal category list and then selects the first
     * category, starting jsonlist at that category's total_page.
     */
    private fun getcategory() {
        AndroidNetworking.get("http://" + getString(R.string.server_host) + ":3007/getcat/")
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONArray(object : JSONArrayRequestListener {
                    override fun onResponse(response: JSONArray?) {

                        Log.e("category", "" + response)
                        // Each element must carry category, cat_image and total_page; getString
                        // throws on a missing key.
                        for (i in 0 until response!!.length()) {
                            categorylist.add(Category(response.getJSONObject(i).getString("category"), response.getJSONObject(i).getString("cat_image"), response.getJSONObject(i).getString("total_page")))
                        }
                        categoryAdapter = Category_Adapter(this@MainActivity, categorylist, this@MainActivity)
                        rv_category!!.layoutManager = LinearLayoutManager(this@MainActivity, RecyclerView.HORIZONTAL, false)
                        rv_category.adapter = categoryAdapter
                        slownet = true
                        // The first category is the default selection; an empty array would throw
                        // here.
                        cat = response.getJSONObject(0).getString("category")
                        startpage = response.getJSONObject(0).getString("total_page").toInt()
                        jsonlist(cat, startpage.toString())
                    }

                    // Dismisses the loading dialog so the screen is not left blocked when the
                    // category list cannot be loaded.
                    override fun onError(anError: ANError?) {
                        Log.e("error", "" + anError)
                        slownet = false
                        loading_dia.dismiss()
                    }
                })
    }

    /**
     * Fetches page startpage of the given category and appends it to videoarray; totalPage is only
     * used for the range check and logging, the URL always uses startpage.
     */
    private fun jsonlist(category: String, totalPage: String) {
        Log.e("totalpage","$startpage$category")
        // Captures the page number at request time; on response, items are only appended if
        // startpage has not moved since, so duplicate scroll-triggered requests for the same page
        // and responses for a category the user has left are dropped.
        val page = startpage
        AndroidNetworking.get("http://" + getString(R.string.server_host) + ":3007/getcat/$category/" + startpage)
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONArray(object : JSONArrayRequestListener {
                    override fun onResponse(response: JSONArray?) {
                        Log.e("res", "" + response!!.optJSONObject(0)?.optString("blackImage"))
                        Log.e("page", "$startpage:$totalPage")
                        if (startpage.toString() <= totalPage) {
                            // A startpage of 0 means every page down to 1 has already been
                            // consumed.
                            if (startpage != 0 && page == startpage) {
                                for (i in 0 until response.length()) {
                                    // Inserts an ad slot before every even index after the first;
                                    // a response of 5 items becomes item0, item1, null, item2,
                                    // item3, null, item4, seven entries.
                                    if (i % 2 == 0 && i != 0) {
                                        videoarray.add(null)
                                        videoAdapter.notifyItemInserted(videoarray.size - 1)
                                    }
                                    videoarray.add(Videodata(response.getJSONObject(i).getString("name"), response.getJSONObject(i).getString("blackImage"), response.getJSONObject(i).getString("image"), response.getJSONObject(i).getString("video"), response.getJSONObject(i).getString("editVideo"), response.getJSONObject(i).getString("page")))
                                    // Notifies per insert so the staggered grid animates each new
                                    // cell instead of rebinding the whole list.
                                    videoAdapter.notifyItemInserted(videoarray.size - 1)
                                    slownet = true
                                    loading_dia.dismiss()
                                }
                                // Moving to the next lower page here is what makes later responses
                                // for the same page fail the page == startpage check.
                                --startpage
                                // If this page left the list with 5 or fewer entries, the next
                                // page is fetched at once so the screen fills without waiting for
                                // a scroll.
                                if (videoarray.size <= 5) {
                                    jsonlist(category, startpage.toString())
                                }
                            }
                        }
                    }

                    override fun onError(anError: ANError?) {
                        Log.e("error", "" + anError!!.message)
                        loading_dia.dismiss()
                    }
                })
    }


    /**
     * Loads one native ad into the full ad layout (with media view) and replaces whatever the
     * container showed before; used for the back panel.
     */
    private fun native_ad(container: FrameLayout) {
        val adLoader = AdLoader.Builder(this, resources.getString(R.string.admob_nativ))
        adLoader.forUnifiedNativeAd { unifiedNativeAd ->

            nativeAd = unifiedNativeAd

            // Inflated without a parent because it is added to container just below, after all
            // asset views are filled.
            val adView = LayoutInflater.from(this)
                    .inflate(R.layout.ad_creation, null) as RelativeLayout

            populateUnifiedNativeAdView(unifiedNativeAd, adView.unified, adView.card)

            container.removeAllViews()
            container.addView(adView)

        }
        // Video creatives start muted.
        val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()

        val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()

        adLoader.withNativeAdOptions(adOptions)


        // The listener is empty, so a failed load simply leaves the container as it was.
        adLoader.withAdListener(object : AdListener() {})
                .build()
                .loadAd(AdRequest.Builder().build())
    }

    /**
     * Same flow as native_ad, but inflates the compact banner layout and fills it with
     * populateUnifiedNativeAdView_banner, which sets no media view.
     */
    private fun native_ad_banner(container: FrameLayout) {
        val adLoader = AdLoader.Builder(this, resources.getString(R.string.admob_nativ))
        adLoader.forUnifiedNativeAd { unifiedNativeAd ->

            nativeAd = unifiedNativeAd

            val adView = LayoutInflater.from(this)
                    .inflate(R.layout.ad_creation_banner, null) as RelativeLayout

            populateUnifiedNativeAdView_banner(unifiedNativeAd, adView.unified, adView.card)

            container.removeAllViews()
            container.addView(adView)

        }
        val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()

        val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()

        adLoader.withNativeAdOptions(adOptions)


        adLoader.withAdListener(object : AdListener() {})
                .build()
                .loadAd(AdRequest.Builder().build())
    }

    /**
     * Shows a rating prompt sized to 90% of the visible window width; the rate button opens the
     * app's store listing and cancel dismisses it.
     */
    private fun showRateUsDialog() {
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        val rateUsAppDialog = Dialog(this)
        rateUsAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        rateUsAppDialog.setCancelable(true)
        rateUsAppDialog.setCanceledOnTouchOutside(true)
        rateUsAppDialog.setContentView(R.layout.rate_us_dialog_view)
        val window = rateUsAppDialog.window
        // For a visible frame 1080 px wide this gives 972 px; height follows the content.
        val width = (r.width() * 0.9).toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The two-argument getDrawable with a theme exists from Lollipop on; older releases use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.setBackgroundDrawable(resources.getDrawable(R.drawable.curved_bg, null))
        } else {
            window?.setBackgroundDrawable(resources.getDrawable(R.drawable.curved_bg))
        }
        rateUsAppDialog.show()
        // Loaded after show() so the dialog's views are inflated when findViewById runs.
        Glide.with(this).load(R.drawable.like_rate_us_gif).into(rateUsAppDialog.findViewById<ImageView>(R.id.rate_star))
        rateUsAppDialog.findViewById<FrameLayout>(R.id.fl_rate_us).setOnClickListener {
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=mahi.mvmaster.videostatus"))
            startActivity(webIntent)
        }
        rateUsAppDialog.findViewById<FrameLayout>(R.id.fl_cancel)
                .setOnClickListener { rateUsAppDialog.dismiss() }
    }

    /**
     * Ensures the black image exists in a hidden temp folder under filesDir, downloading it if
     * absent, and records its path in blackpath; it only proceeds when the storage helper reports
     * more than 100 free MB.
     */
    fun Downloadimage() {
        try {
            val storageString = Video_Preview_Activity.getAvailableExternalMemorySize()
            // The storage string is expected as value and unit separated by a colon; "250:MB"
            // passes the check below, "80:MB" does not.
            val details = storageString!!.split(":").toTypedArray()
            if (details.isNotEmpty() && details[0].trim { it <= ' ' }.isNotEmpty()) {
                try {
                    if (details[0].toInt() > 100 && details.get(1) == "MB") {
                        // Takes everything after the last slash of blackUrl, so the file is named
                        // black.png.
                        val imageName = blackUrl.substring(blackUrl.lastIndexOf("/") + 1, blackUrl.length)

                        if (CheckSDCard.isSDCardPresent()) {
                            tempDir = File(filesDir.toString() + "/" + resources.getString(R.string.app_name))
                        }
                        if (!tempDir!!.exists()) {
                            tempDir!!.mkdirs()
                        }
                        // The dot-prefixed folder plus the .nomedia file below keep these temp
                        // files out of media scanners and galleries.
                        tempDir = File(tempDir, ".Temp_Video")
                        if (!tempDir!!.exists()) {
                            tempDir!!.mkdirs()
                        }
                        try {
                            File(tempDir!!.absolutePath + "/.nomedia").createNewFile()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            Log.e("createerror", e.message)
                        }
                        // Reusing the same name means a file left by an earlier run is found and
                        // no new download starts.
                        blackImageFile = File(tempDir, imageName)
                        if (!blackImageFile!!.exists()) {
                            try {
                                // An empty placeholder is created first; if the download fails the
                                // callback deletes it so the next call retries.
                                blackImageFile!!.createNewFile()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            downloadFile()
                        } else {
                            if (blackImageFile != null) {
                                blackpath = blackImageFile!!.path

                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("createerror", "error:${e.message}")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches the video grid to another category: shows the loading dialog, resets paging to that
     * category's last page, clears the shared list and starts fetching.
     */
    override fun catclick(name: String, totalpage: String) {
        loadingdia()
        // Changing startpage before the new request makes any response still in flight for the old
        // category fail the page check in jsonlist, unless the page numbers happen to match.
        startpage = totalpage.toInt()
        videoarray.clear()
        videoAdapter.notifyDataSetChanged()
        cat = name
        jsonlist(name, totalpage)
    }

    /**
     * Holds one server category entry; totalpage stays a string as received and is parsed with
     * toInt where used.
     */
    class Category(var category: String, var cat_image: String, var totalpage: String) {

    }

    /**
     * One video entry from a list page; page records which server page it came from and is passed
     * on by videoclick.
     */
    class Videodata(var name: String,var blackImage:String, var image: String, var video: String, var editVideo: String,var page:String) {

    }

    /**
     * Inner so it can reach blackImageFile of this activity; only success and failure change
     * state.
     */
    inner class BlackImageDownloadCallback : DownloadCallback() {
        override fun onStart(downloadId: Int, totalBytes: Long) {
            Log.e("failtodownload", "start")

        }

        override fun onRetry(downloadId: Int) {
        }

        override fun onProgress(downloadId: Int, bytesWritten: Long, totalBytes: Long) {
        }

        @SuppressLint("WrongConstant")
        override fun onSuccess(downloadId: Int, filePath: String) {
            Log.e("failtodownload", "download")
            // Only a completed download publishes the path, so blackpath is never set to a partial
            // file.
            blackpath = blackImageFile!!.path
        }

        override fun onFailure(downloadId: Int, statusCode: Int, errMsg: String) {
            Log.e("failtodownload", "" + downloadId)
            Log.e("failtodownload", "" + statusCode)
            Log.e("failtodownload", "" + errMsg)
            // Removing the empty placeholder lets Downloadimage see the file as missing and
            // download again next time.
            blackImageFile!!.delete()
        }
    }

    /**
     * Queues the black-image download on downloadManager, which onCreate must have built first;
     * the request retries up to 5 times 2 seconds apart over mobile or Wi-Fi.
     */
    fun downloadFile() {
        try {
            fileDownloadingId = downloadManager!!.add(DownloadRequest.Builder()
                    .url(blackUrl)
                    .retryTime(5)
                    .retryInterval(2, TimeUnit.SECONDS)
                    .progressInterval(1, TimeUnit.SECONDS)
                    .priority(com.coolerfall.download.Priority.HIGH)
                    .allowedNetworkTypes(DownloadRequest.NETWORK_MOBILE or DownloadRequest.NETWORK_WIFI)
                    .destinationFilePath(blackImageFile!!.path)
                    .downloadCallback(BlackImageDownloadCallback())
                    .build())
        } catch (e: Exception) {
        }
    }

    /**
     * Paths of saved videos handed to Mycreation_Activity; getplay appends to it, so callers clear
     * it first.
     */
    var arrayList: ArrayList<String?> = ArrayList()
    /**
     * Collects the files in the public saved-video folder, newest first, with a null ad slot
     * inserted after every four files.
     */
    fun getplay() {
        val path = Environment.getExternalStoragePublicDirectory("/MV Video Master")
        if (path.isDirectory) {
            val filename: Array<File> = path.listFiles()

            for (i in filename.indices) {
                val lastModDate = Date(filename[i].lastModified())
                Log.i("Pre sorted", "File last modified @ : $lastModDate")
            }
            // oldest first; the list is reversed below
            Arrays.sort(filename) { first, second -> first.lastModified().compareTo(second.lastModified()) }
            Log.i("sorted", "----------------------------------------")
            for (l in filename.indices) {
                // With 9 files f0..f8 (oldest first) this builds
                // f0,f1,f2,f3,null,f4,f5,f6,f7,null,f8; after reversing it reads
                // f8,null,f7,f6,f5,f4,null,f3,f2,f1,f0.
                if (l % 4 == 0 && l != 0) {
                    arrayList.add(null)
                }
                arrayList.add(filename[l].path)
            }
            Collections.reverse(arrayList)
            Log.i("Pro sorted", "File last modified @ : $arrayList")
        }
    }

    /**
     * Makes sure an executable ffmpeg binary for this CPU is present: copies it from assets when
     * missing or when the stored version is older, then marks it executable; returns false on any
     * step that fails.
     */
    fun isSupported(): Boolean {
        val cpuArch = CpuArchHelper.getCpuArch()
        if (cpuArch == CpuArch.NONE) {
            return false
        }

        val ffmpeg = FileUtils.getFfmpegFile(this)
        val sharedPreferences = getSharedPreferences("ffmpeg_prefs", Context.MODE_PRIVATE)
        // Defaults to 0, so a first run always copies the binary.
        val savedDeviceVersion = sharedPreferences.getInt(KEY_PREF_VERSION, 0)
        val actualDeviceVersion = 17

        if (!ffmpeg.exists() || savedDeviceVersion < actualDeviceVersion) {
            // x86 devices get the x86 asset; every other architecture gets the arm asset.
            val binaryFolder = when (cpuArch) {
                CpuArch.x86 -> "x86/"
                else -> "arm/"
            }
            try {
                val inputFile = assets.open(
                        binaryFolder + "ffmpeg")
                val copyResult = FileUtils.copyStream(inputFile, ffmpeg)
                if (!copyResult) {
                    return false
                }
                // The version is stored only after a successful copy, so a failed copy is retried
                // on the next launch.
                sharedPreferences.edit().putInt(KEY_PREF_VERSION, actualDeviceVersion).apply()
            } catch (e: IOException) {
                return false
            }

        }

        // Tries chmod first, then setExecutable as a fallback if the file is still not executable.
        if (!ffmpeg.canExecute()) {
            try {
                Runtime.getRuntime().exec("chmod -R 777 " + ffmpeg.absolutePath).waitFor()
                try {
                    if (ffmpeg.canExecute()) {
                        return true
                    }
                    return ffmpeg.setExecutable(true)
                } catch (e: SecurityException) {
                    return false
                }

            } catch (e: InterruptedException) {
                return false
            } catch (e: IOException) {
                return false
            }

        }

        return true
    }

    /**
     * Returns true when writing external storage is allowed; on Marshmallow and later it otherwise
     * asks for the permission with request code 2 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    fun isWriteStoragePermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true
            } else {
                ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
                return false
            }
        } else {
            // Before Marshmallow the permission is granted at install time.
            return true
        }
    }

    /**
     * Sets up the AdMob interstitial and loads it; admobInterstitialAd must already be
     * constructed, as onCreate does just before calling this.
     */
    fun loadadmobads() {
        admobInterstitialAd.adUnitId = resources.getString(R.string.admobInterstitialAd)
        val adRequest = AdRequest.Builder()
                .addTestDevice("")
                .build()
        admobInterstitialAd.loadAd(adRequest)
        admobInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Reloading after each close keeps an ad ready for the next show.
                admobInterstitialAd.loadAd(adRequest)
            }
        }
    }

    /**
     * Loads the Facebook interstitial with a listener that reacts to no events.
     */
    fun loadfbads() {
        fbInterstitialAd.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
            }

            override fun onInterstitialDismissed(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        })
        fbInterstitialAd.loadAd()
    }

    /**
     * The order matters: the download manager and loading dialog are built before Downloadimage
     * and loadingdia use them, and the adapter is attached before any list response can notify it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar!!.hide()
        // videoarray is static, so items from an earlier instance would otherwise remain.
        videoarray.clear()

        // The result is not checked here; the call just prepares the binary ahead of later use.
        isSupported()
        getcategory()

        native_ad_banner(fl_adplaceholder_banner)

        admobInterstitialAd = InterstitialAd(this)

        fbInterstitialAd = com.facebook.ads.InterstitialAd(this, resources.getString(R.string.fbInterstitialAd))

        loadadmobads()

        // A pool of three threads bounds how many downloads run at once.
        downloadManager = DownloadManager.Builder().context(this)
                .downloader(OkHttpDownloader.create(OkHttpClient.Builder().build()))
                .threadPoolSize(3)
                .build()

        loading_dia = Dialog(this)
        loading_dia.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loading_dia.setContentView(R.layout.video_loading_dia)

        val window = loading_dia.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        loading_dia.setCancelable(false)

        native_ad(fl_back_ads)

        // Without permission, the download waits for onRequestPermissionsResult.
        if (isWriteStoragePermissionGranted()) {
            loadingdia()
            Downloadimage()
        }

        // nextInt(5) + 1 lies in 1..5, so the rate dialog appears on about one launch in five.
        if (Random().nextInt(5) + 1 == 3) {
            showRateUsDialog()
        }

        // Flips the stored splash-ads flag on every launch of this screen.
        SplashActivity.store.putsplashads(!SplashActivity.store.issplashads)

        videoAdapter = Videolist_Adapter(this, videoarray, this)
        // Two-column staggered grid for the video cards and ad slots.
        rv_videolist!!.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv_videolist!!.adapter = videoAdapter

        // Triggers the next page when the content's bottom edge is within the visible area; with
        // content bottom 3000, view height 1800 and scrollY 1200, 3000 <= 3000 fires a request.
        nsv_list.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { nestedScrollView, _, _, _, _ ->
            if (nestedScrollView.getChildAt(0).bottom <= nestedScrollView.height + nestedScrollView.scrollY) {
                // Repeated scroll events can send the same page several times; jsonlist keeps only
                // the first response for that page.
                jsonlist(cat, startpage.toString())
            }
        })

        val toggle = ActionBarDrawerToggle(this, drawer_layout, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        nav_view.setNavigationItemSelectedListener(this)

        fl_menu.setOnClickListener {
            drawer_layout.openDrawer(Gravity.START)
        }

        // Rebuilds the saved-video list each time so newly saved files show up.
        fm_my_creation.setOnClickListener {
            arrayList.clear()
            getplay()
            val intent = Intent(this, Mycreation_Activity::class.java)
            intent.putStringArrayListExtra("myvideo", arrayList)
            startActivity(intent)
        }

        fl_exit.setOnClickListener {
            finish()
        }

        // If the splash interstitial finished loading, a progress dialog covers the screen, the ad
        // shows after 500 ms and the dialog closes after 3 s.
        if (SplashActivity.admobInterstitialAdsplash.isLoaded) {
            val p = ProgressDialog(this)
            p.setTitle("MV Video Master Inform")
            p.setMessage("Showing Ads")
            p.show()
            Handler().postDelayed({ SplashActivity.admobInterstitialAdsplash.show() }, 500)
            Handler().postDelayed({ p.dismiss() }, 3000)
        }

    }

    /**
     * Back closes an open drawer first; otherwise it toggles the back panel and its blur overlay
     * with slide animations instead of leaving the screen, so leaving goes through fl_exit.
     */
    override fun onBackPressed() {
        if (drawer_layout!!.isDrawerOpen(Gravity.START)) {
            drawer_layout.closeDrawer(Gravity.START)
        } else {
            val downToUp = AnimationUtils.loadAnimation(applicationContext,
                    R.anim.slide_in_up)
            val upToDown = AnimationUtils.loadAnimation(applicationContext,
                    R.anim.slide_out_up)

            // INVISIBLE means the panel is hidden, so this press slides it in; the next press
            // slides it out.
            if (rl_back_fragment!!.visibility == View.INVISIBLE) {
                rl_back_fragment!!.animation = downToUp
                rl_blur!!.animation = downToUp
                rl_back_fragment!!.visibility = View.VISIBLE
                rl_blur!!.visibility = View.VISIBLE
            } else {
                rl_back_fragment!!.animation = upToDown
                rl_blur!!.animation = upToDown
                rl_back_fragment!!.visibility = View.INVISIBLE
                rl_blur!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Returning true marks the item as handled; the drawer is closed after every choice.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.rateapp -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=mahi.mvmaster.videostatus"))
                startActivity(intent)
            }
            // Shares a plain-text store link built from this package name through the system
            // chooser.
            R.id.shareapp -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I’ve use this Application. Download on Google Play..\n\n")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName)
                startActivity(Intent.createChooser(shareIntent, "Share App..."))
            }
            R.id.privacy_policy -> {
                val intent = Intent(this, Privacy_policy::class.java)
                startActivity(intent)
            }
            // Same flow as the my-creation button: clear, rescan and open the saved-video screen.
            R.id.myvideo -> {
                arrayList.clear()
                getplay()
                val intent = Intent(this, Mycreation_Activity::class.java)
                intent.putStringArrayListExtra("myvideo", arrayList)
                startActivity(intent)
            }
        }
        drawer_layout.closeDrawer(Gravity.START)
        return true
    }

    /**
     * Request code 2 matches the storage request in isWriteStoragePermissionGranted; once granted,
     * the black-image download runs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Downloadimage()
            }
        }
    }

    /**
     * Shows the blocking loading dialog; jsonlist and the category error path dismiss it.
     */
    fun loadingdia() {

        loading_dia.show()
    }

    /**
     * Binds every asset view to the ad view before setNativeAd so the SDK knows which views show
     * which asset; card is not used.
     */
    fun populateUnifiedNativeAdView(unifiedNativeAd: UnifiedNativeAd,
                                    adView: UnifiedNativeAdView, card: CardView?) {

        adView.mediaView = adView.ad_media

        adView.headlineView = adView.ad_headline
        adView.bodyView = adView.ad_body
        adView.callToActionView = adView.ad_call_to_action
        adView.iconView = adView.ad_app_icon
        adView.priceView = adView.ad_price
        adView.starRatingView = adView.ad_stars
        adView.storeView = adView.ad_store
        adView.advertiserView = adView.ad_advertiser

        adView.headlineView.run {
            (adView.headlineView as TextView).text = unifiedNativeAd.headline
        }

        if (unifiedNativeAd.body == null) {
            // Missing body, call-to-action, rating and advertiser become INVISIBLE so their space
            // stays, while missing icon, price and store become GONE and free their space.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = unifiedNativeAd.body
        }

        if (unifiedNativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = unifiedNativeAd.callToAction
        }

        if (unifiedNativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    unifiedNativeAd.icon.getDrawable())
            adView.iconView.visibility = View.VISIBLE
        }

        if (unifiedNativeAd.price == null) {
            adView.priceView.visibility = View.GONE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = unifiedNativeAd.price
        }

        if (unifiedNativeAd.store == null) {
            adView.storeView.visibility = View.GONE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = unifiedNativeAd.store
        }

        if (unifiedNativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = unifiedNativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (unifiedNativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = unifiedNativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        adView.setNativeAd(unifiedNativeAd)

        val vc = unifiedNativeAd.videoController

        if (vc.hasVideoContent()) {
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            }
        }

    }

    /**
     * Same binding as populateUnifiedNativeAdView but for the banner layout, which has no media
     * view; card is not used.
     */
    fun populateUnifiedNativeAdView_banner(unifiedNativeAd: UnifiedNativeAd,
                                           adView: UnifiedNativeAdView, card: CardView?) {

        adView.headlineView = adView.ad_headline
        adView.bodyView = adView.ad_body
        adView.callToActionView = adView.ad_call_to_action
        adView.iconView = adView.ad_app_icon
        adView.priceView = adView.ad_price
        adView.starRatingView = adView.ad_stars
        adView.storeView = adView.ad_store
        adView.advertiserView = adView.ad_advertiser

        adView.headlineView.run {
            (adView.headlineView as TextView).text = unifiedNativeAd.headline
        }

        if (unifiedNativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = unifiedNativeAd.body
        }

        if (unifiedNativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = unifiedNativeAd.callToAction
        }

        if (unifiedNativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    unifiedNativeAd.icon.getDrawable())
            adView.iconView.visibility = View.VISIBLE
        }

        if (unifiedNativeAd.price == null) {
            adView.priceView.visibility = View.GONE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = unifiedNativeAd.price
        }

        if (unifiedNativeAd.store == null) {
            adView.storeView.visibility = View.GONE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = unifiedNativeAd.store
        }

        if (unifiedNativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = unifiedNativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (unifiedNativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = unifiedNativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        adView.setNativeAd(unifiedNativeAd)

        val vc = unifiedNativeAd.videoController

        if (vc.hasVideoContent()) {
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            }
        }

    }

    /**
     * Opens the preview for the tapped video; pos must point at a video, not a null ad slot, since
     * each field read asserts non-null.
     */
    override fun videoclick(pos: Int) {
        val intent = Intent(this, Video_Preview_Activity::class.java)
        intent.putExtra("opt_video", videoarray[pos]!!.video)
        intent.putExtra("category", cat)
        intent.putExtra("video_name", videoarray[pos]!!.name)
        intent.putExtra("video_pos", pos)
        intent.putExtra("edit_video", videoarray[pos]!!.editVideo)
        intent.putExtra("image", videoarray[pos]!!.image)
        // Passes the server page the item came from under the totalpage key.
        intent.putExtra("totalpage", videoarray[pos]!!.page)
        startActivity(intent)

    }
}
