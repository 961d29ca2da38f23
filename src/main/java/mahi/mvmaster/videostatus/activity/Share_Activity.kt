/*
 * Plays a local video file and lets the user send it to WhatsApp, Facebook, Instagram or any app
 * that accepts video, with native ads shown around it. onCreate reads the file path from the
 * launching intent, starts an AdMob native ad load, may show a shared interstitial after a
 * one-second progress dialog, starts the player and wires the share buttons. Each share button
 * releases the player, turns the file into a FileProvider content URI with a read grant, and
 * attaches a promotional text line. The player is released on pause, back and destroy and set up
 * again in onResume, so video_url must stay valid for the activity's whole life.
 */
package mahi.mvmaster.videostatus.activity

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import cn.jzvd.Jzvd

import com.bumptech.glide.Glide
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
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_share.*

import mahi.mvmaster.videostatus.R
import mahi.mvmaster.videostatus.customJzvd.JzvdStd_video_player

/**
 * Screen state is limited to the file path and the two native ads; the rest of the views come from
 * the layout through synthetic view properties.
 */
class Share_Activity : AppCompatActivity() {

    /**
     * Filesystem path from the "video_url" extra, used as a path by the player, by Glide for the
     * poster frame and by File for FileProvider; reading it before onCreate assigns it throws.
     */
    lateinit var video_url : String

    /**
     * Fills adContainer with an AdMob unified native ad once one arrives; the call returns at once
     * and all view work happens in the loaded callback.
     */
    private  fun native_ad(adContainer:FrameLayout, nativeAdLayout:NativeAdLayout){


             val builder = AdLoader.Builder(this, resources.getString(R.string.admob_nativ))
                   // The loaded ad is kept in the nativeAd field so onDestroy can release it; if
                   // no ad ever loads the field stays uninitialized.
                   builder.forUnifiedNativeAd { unifiedNativeAd -> // OnUnifiedNativeAdLoadedListener implementation.
                nativeAd = unifiedNativeAd
                // Inflated with no parent, so the template's root layout params only take effect
                // when addView attaches it below.
                val adView = LayoutInflater.from(this@Share_Activity).inflate(R.layout.ad_creation, null) as RelativeLayout

                populateUnifiedNativeAdView(
                        unifiedNativeAd,
                        adView.findViewById(R.id.unified),
                        adView.findViewById(R.id.card)
                )

                    // Clearing first means the container holds only the newest ad view rather than
                    // stacking one per load.
                    adContainer.removeAllViews()
                    adContainer.addView(adView)

            }

            // Video creatives start muted.
            val adOptions = NativeAdOptions.Builder()
                    .setVideoOptions(VideoOptions.Builder()
                            .setStartMuted(true)
                            .build())
                    .build()

            builder.withNativeAdOptions(adOptions)

            val adLoader = builder.withAdListener(object : AdListener() {
                // On failure nothing is shown or retried, so the container keeps whatever the
                // layout placed in it.
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Failures are ignored.
                }
            })
                    .build()

            adLoader.loadAd(AdRequest.Builder().build())


    }


    /**
     * Loads a Facebook Audience Network native ad into nativeAdfb and, once it loads, hands it to
     * inflateAd for nativeAdLayout; errors are only logged.
     */
    fun showFBNativeAds(context: Context?, nativeAdLayout: NativeAdLayout) {

        //test device's id
        AdSettings.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")

        nativeAdfb = NativeAd(context, resources.getString(R.string.fb_nativ))
        nativeAdfb.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {
                Log.e("load", "fail" + adError.errorMessage )
            }

            override fun onAdLoaded(ad: Ad) {
                Log.e("load","ok")

                // Runs only after a successful load, so inflateAd always receives an ad that has
                // content to show.
                inflateAd(context, nativeAdfb, nativeAdLayout)

            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}

        })
        nativeAdfb.loadAd()
    }


    /**
     * Builds the Facebook native ad view inside nativeAdLayout and registers it for clicks and
     * impressions.
     */
    fun inflateAd(context: Context?, nativeAd: NativeAd, nativeAdLayout: NativeAdLayout) {
        // Unbinds the ad from any views it was registered with before, so it can be registered
        // with the new view below.
        nativeAd.unregisterView()
        // Add the Ad view into the ad container.
        try {
            val inflater = LayoutInflater.from(context)
            // Inflate the Ad view.
            val adView = inflater.inflate(R.layout.native_ad_layout_1, nativeAdLayout, false) as LinearLayout


            // Inflated with attachToRoot false and added here, so the container's own layout
            // params are applied without a second attach.
            nativeAdLayout.addView(adView)

            // Add the AdOptionsView
            val adChoicesContainer: LinearLayout = adView.findViewById(R.id.ad_choices_container)

            val adOptionsView = AdOptionsView(context, nativeAd, nativeAdLayout)
            adChoicesContainer.removeAllViews()
            // The ad choices view is placed at index 0 after clearing, so exactly one sits at the
            // front of its container.
            adChoicesContainer.addView(adOptionsView, 0)

            // Create native UI using the ad metadata.
            val nativeAdIcon: AdIconView = adView.findViewById(R.id.native_ad_icon)
            val nativeAdTitle: TextView = adView.findViewById(R.id.native_ad_title)
            val nativeAdMedia: MediaView = adView.findViewById(R.id.native_ad_media)
            val nativeAdSocialContext: TextView = adView.findViewById(R.id.native_ad_social_context)
            val nativeAdBody: TextView = adView.findViewById(R.id.native_ad_body)
            val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
            val nativeAdCallToAction: Button = adView.findViewById(R.id.native_ad_call_to_action)

            // Set the Text.
            nativeAdTitle.text = nativeAd.advertiserName
            nativeAdBody.text = nativeAd.adBodyText
            nativeAdSocialContext.text = nativeAd.adSocialContext
            // INVISIBLE instead of GONE keeps the button's space, so the layout does not shift
            // when an ad has no call to action.
            nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            nativeAdCallToAction.text = nativeAd.adCallToAction
            sponsoredLabel.text = nativeAd.sponsoredTranslation

            // Create a list of clickable views
            val clickableViews: MutableList<View> = ArrayList<View>()
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)

            // Register the Title and CTA button to listen for clicks.
            nativeAd.registerViewForInteraction(
                    adView,
                    nativeAdMedia,
                    nativeAdIcon, clickableViews)
        } catch (ec: Exception) {
            // Any failure, such as a view id missing from the layout, is printed and leaves
            // whatever was already added in place.
            ec.printStackTrace()
        }
    }




    /**
     * The player is released before the activity finishes, so audio stops at once instead of after
     * teardown.
     */
    override fun onBackPressed() {
        Jzvd.releaseAllVideos()

        super.onBackPressed()
    }

    /**
     * The Facebook native ad, assigned only by showFBNativeAds.
     */
    lateinit var nativeAdfb : NativeAd
    /**
     * The AdMob native ad, assigned in the load callback of native_ad and destroyed in onDestroy
     * only if that callback ran.
     */
    lateinit var nativeAd : UnifiedNativeAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        // Throws if the theme supplies no action bar.
        supportActionBar!!.hide()


        val fl_adplaceholder_share = findViewById<FrameLayout>(R.id.fl_adplaceholder_share)
        val fb_native_share = findViewById<NativeAdLayout>(R.id.fb_native_share)


        // Only the AdMob container is filled here; the Facebook layout is passed along but left to
        // showFBNativeAds.
        native_ad(fl_adplaceholder_share,fb_native_share)

        // A missing "video_url" extra throws here, so every launcher must supply the path.
        video_url = intent.getStringExtra("video_url")!!

        // The interstitial is shown only when the caller asks with "ads" = "show" and the ad
        // shared on VideoEditor_Activity has already loaded; otherwise nothing is shown.
        if (intent.getStringExtra("ads") == "show") {
            if (VideoEditor_Activity.admobInterstitialAdshare.isLoaded) {

                val mProgressDialog = ProgressDialog(this)
                mProgressDialog.setTitle("MV Video Master Inform")
                mProgressDialog.setMessage("Showing Ads")
                mProgressDialog.show()

                // Handler() posts to the main looper; after 1000 ms the interstitial is shown and
                // the dialog dismissed, so the dialog stays up about one second.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        VideoEditor_Activity.admobInterstitialAdshare.show()
                        mProgressDialog.dismiss()


                    }
                }, 1000)

            }


        }

        // Glide decodes a frame of the video file as the poster shown before playback.
        video_play.setUp(video_url, "")
        Glide.with(this).load(video_url).into(video_play.posterImageView)
        video_play.back(video_play, Color.parseColor("#ffffff"))
        video_play.startVideo()

        iv_share_back.setOnClickListener(View.OnClickListener {

            onBackPressed()

        })


        whatsapp.setOnClickListener(View.OnClickListener {
            Jzvd.releaseAllVideos()




            // Each share intent carries the video as a content URI plus a text line ending in the
            // store link for this app's package.
            val share = Intent(Intent.ACTION_SEND)
            share.type = "video/*"
            val packageName = applicationContext.packageName
            val providerFile = "$packageName.provider"
            // The authority "<package>.provider" must match the FileProvider declared in the
            // manifest, and the file must lie under one of its configured paths, or this call
            // throws.
            val fileUrl = FileProvider.getUriForFile(
                    this@Share_Activity,
                    providerFile,
                    File(video_url)
            )
            // The read grant lets the receiving app open the content URI without storage
            // permission.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.putExtra(Intent.EXTRA_STREAM, fileUrl)
            val appPackageName = this@Share_Activity.packageName
            share.putExtra(Intent.EXTRA_TEXT,
                    "I’ve use this Application. Download on Google Play..\n\nhttps://play.google.com/store/apps/details?id=" + appPackageName)

            // Restricting the intent to one package means only that app can receive it; if it
            // cannot be started, the catch below shows an install hint.
            share.setPackage("com.whatsapp")
            try {
                startActivity(
                        Intent.createChooser(
                                share,
                                "Share Video..."
                        )
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                        this@Share_Activity,
                        "Please Install Whatsapp",
                        Toast.LENGTH_SHORT
                ).show()
            }
        })

        facebook.setOnClickListener {
            Jzvd.releaseAllVideos()



            val share = Intent(Intent.ACTION_SEND)
            share.type = "video/*"
            val packageName = applicationContext.packageName
            val providerFile = "$packageName.provider"
            val fileUrl = FileProvider.getUriForFile(
                    this@Share_Activity,
                    providerFile,
                    File(video_url)
            )
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.putExtra(Intent.EXTRA_STREAM, fileUrl)
            val appPackageName = this@Share_Activity.packageName
            share.putExtra(Intent.EXTRA_TEXT,
                    "I’ve use this Application. Download on Google Play..\n\nhttps://play.google.com/store/apps/details?id=" + appPackageName)

            // Same flow as the WhatsApp button, aimed at the Facebook package.
            share.setPackage("com.facebook.katana")
            try {
                startActivity(
                        Intent.createChooser(
                                share,
                                "Share Video..."
                        )
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                        this@Share_Activity,
                        "Please Install Facebook",
                        Toast.LENGTH_SHORT
                ).show()
            }
        }
        insta.setOnClickListener {
            Jzvd.releaseAllVideos()

            val share = Intent(Intent.ACTION_SEND)
            share.type = "video/*"
            val packageName = applicationContext.packageName
            val providerFile = "$packageName.provider"
            val fileUrl = FileProvider.getUriForFile(
                    this@Share_Activity,
                    providerFile,
                    File(video_url)
            )
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.putExtra(Intent.EXTRA_STREAM, fileUrl)
            val appPackageName = this@Share_Activity.packageName
            share.putExtra(Intent.EXTRA_TEXT,
                    "I’ve use this Application. Download on Google Play..\n\nhttps://play.google.com/store/apps/details?id=" + appPackageName)

            // Same flow again, aimed at the Instagram package.
            share.setPackage("com.instagram.android")

            try {
                startActivity(
                        Intent.createChooser(
                                share,
                                "Share Video..."
                        )
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                        this@Share_Activity,
                        "Please Install Instagram",
                        Toast.LENGTH_SHORT
                ).show()
            }

        }
        more.setOnClickListener {
            Jzvd.releaseAllVideos()
            // With no target package the chooser lists every app that handles video; any
            // exception, including from FileProvider, is swallowed and nothing happens.
            try {


                val share = Intent(Intent.ACTION_SEND)
                share.type = "video/*"
                val packageName = applicationContext.packageName
                val providerFile = "$packageName.provider"
                val fileUrl = FileProvider.getUriForFile(
                        this@Share_Activity,
                        providerFile,
                        File(video_url)
                )
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                share.putExtra(Intent.EXTRA_STREAM, fileUrl)
                val appPackageName = this@Share_Activity.packageName
                share.putExtra(Intent.EXTRA_TEXT,
                        "I’ve use this Application. Download on Google Play..\n\nhttps://play.google.com/store/apps/details?id=" + appPackageName)

                startActivity(
                        Intent.createChooser(
                                share,
                                "Share Your Video!"
                        )
                )

            } catch (e: Exception) {
            }
        }
    }

    /**
     * Binds a loaded AdMob native ad to the template's views; assets that are null are hidden, and
     * cardView is not read.
     */
    fun populateUnifiedNativeAdView(
            unifiedNativeAd: UnifiedNativeAd,
            unifiedNativeAdView: UnifiedNativeAdView,
            cardView: CardView?
    ) {


        // Each asset view is registered on the ad view first, so the SDK knows which view holds
        // which asset when setNativeAd is called below.
        unifiedNativeAdView.mediaView = unifiedNativeAdView.findViewById(R.id.ad_media)

        // Set other ad assets.
        unifiedNativeAdView.headlineView = unifiedNativeAdView.findViewById(R.id.ad_headline)
        unifiedNativeAdView.bodyView = unifiedNativeAdView.findViewById(R.id.ad_body)
        unifiedNativeAdView.callToActionView = unifiedNativeAdView.findViewById(R.id.ad_call_to_action)
        unifiedNativeAdView.iconView = unifiedNativeAdView.findViewById(R.id.ad_app_icon)
        unifiedNativeAdView.priceView = unifiedNativeAdView.findViewById(R.id.ad_price)
        unifiedNativeAdView.starRatingView = unifiedNativeAdView.findViewById(R.id.ad_stars)
        unifiedNativeAdView.storeView = unifiedNativeAdView.findViewById(R.id.ad_store)
        unifiedNativeAdView.advertiserView = unifiedNativeAdView.findViewById(R.id.ad_advertiser)

        (unifiedNativeAdView.headlineView as TextView).setText(unifiedNativeAd.headline)

        // The remaining assets may be missing, so each one is checked before it is shown.
        if (unifiedNativeAd.body == null) {
            // Body, call to action, star rating and advertiser use INVISIBLE to keep their space,
            // while icon, price and store use GONE and collapse.
            unifiedNativeAdView.bodyView.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.bodyView.visibility = View.VISIBLE
            (unifiedNativeAdView.bodyView as TextView).setText(unifiedNativeAd.body)
        }

        if (unifiedNativeAd.callToAction == null) {
            unifiedNativeAdView.callToActionView.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.callToActionView.visibility = View.VISIBLE
            (unifiedNativeAdView.callToActionView as Button).setText(unifiedNativeAd.callToAction)
        }

        if (unifiedNativeAd.icon == null) {
            unifiedNativeAdView.iconView.visibility = View.GONE
        } else {
            (unifiedNativeAdView.iconView as ImageView).setImageDrawable(
                    unifiedNativeAd.icon.drawable
            )
            unifiedNativeAdView.iconView.visibility = View.VISIBLE
        }

        if (unifiedNativeAd.price == null) {
            unifiedNativeAdView.priceView.visibility = View.GONE
        } else {
            unifiedNativeAdView.priceView.visibility = View.VISIBLE
            (unifiedNativeAdView.priceView as TextView).setText(unifiedNativeAd.price)
        }

        if (unifiedNativeAd.store == null) {
            unifiedNativeAdView.storeView.visibility = View.GONE
        } else {
            unifiedNativeAdView.storeView.visibility = View.VISIBLE
            (unifiedNativeAdView.storeView as TextView).setText(unifiedNativeAd.store)
        }

        // starRating arrives as a Double and is converted to Float for the RatingBar; for example
        // 4.5 becomes 4.5f.
        if (unifiedNativeAd.starRating == null) {
            unifiedNativeAdView.starRatingView.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.starRatingView as RatingBar).rating = unifiedNativeAd.starRating
                    .toFloat()
            unifiedNativeAdView.starRatingView.visibility = View.VISIBLE
        }

        if (unifiedNativeAd.advertiser == null) {
            unifiedNativeAdView.advertiserView.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.advertiserView as TextView).text = unifiedNativeAd.advertiser
            unifiedNativeAdView.advertiserView.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        unifiedNativeAdView.setNativeAd(unifiedNativeAd)

        // Get the video controller for the ad.
        val vc = unifiedNativeAd.videoController

        // Video lifecycle callbacks are attached only when the ad has video, and onVideoEnd does
        // nothing beyond the base call.
        if (vc.hasVideoContent()) {
            // Pass a VideoLifecycleCallbacks object to the VideoController.
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            }

        }
    }


    /**
     * onResume also runs right after onCreate, so on first launch the player is set up and started
     * in both; after onPause has released the player, this is what starts playback again.
     */
    override fun onResume() {
        video_play.setUp(video_url, "")
        Glide.with(this).load(video_url).into(video_play.posterImageView)
        video_play.startVideo()

        super.onResume()
    }

    /**
     * Releasing on pause stops playback whenever the screen leaves the foreground, including when
     * a share target opens.
     */
    override fun onPause() {
        Jzvd.releaseAllVideos()

        super.onPause()
    }

    override fun onDestroy() {
        Jzvd.releaseAllVideos()
        // The isInitialized check is needed because nativeAd is assigned only if an AdMob ad
        // actually loaded.
        if (::nativeAd.isInitialized) nativeAd.destroy()

        super.onDestroy()

    }

}
