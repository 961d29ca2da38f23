/*
 * Shows a list of saved video files, where each row is either a video thumbnail or, for a null
 * entry in the same list, a native ad slot. Rows are chosen in getItemViewType, inflated in
 * onCreateViewHolder, and filled in onBindViewHolder. Tapping a thumbnail opens Share_Activity
 * with the file path. The delete icon asks for confirmation, removes the file and the list entry,
 * and then asks the media scanner to rescan the file. Ad rows request an AdMob unified native ad
 * on every bind and place it in the row's container; a separate Facebook native ad path loads and
 * inflates its own layout.
 */
package mahi.mvmaster.videostatus.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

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
import com.jcminarro.roundkornerlayout.RoundKornerLinearLayout
import com.makeramen.roundedimageview.RoundedImageView

import java.io.File
import java.util.ArrayList

import mahi.mvmaster.videostatus.R
import mahi.mvmaster.videostatus.activity.Share_Activity

/**
 * The adapter edits videolist in place when a file is deleted, so the caller's list shrinks along
 * with the rows.
 */
class Mycreation_Adapter(
    var context: Context,
    var videolist: ArrayList<String>,
) :
    RecyclerView.Adapter<Mycreation_Adapter.ViewHolder>() {
    /**
     * These are lateinit, so reading any of them before its first assignment throws
     * UninitializedPropertyAccessException; nativeAdLayout and adContainer are set only when an ad
     * row is created, and nativeAd only when an AdMob ad finishes loading.
     */
    lateinit var nativeAdLayout: NativeAdLayout
    lateinit var adContainer: FrameLayout
    lateinit var nativeAd: UnifiedNativeAd

    /**
     * The same holder serves both row types; in an ad row the two lookups below find no matching
     * id, and onBindViewHolder reads them only for item rows.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(
        itemView!!
    ) {

        var iv_video_image = itemView!!.findViewById<RoundedImageView>(R.id.iv_video_image)
        var iv_delete = itemView!!.findViewById<ImageView>(R.id.iv_delete)

    }

    /**
     * A null entry is the only marker for an ad slot, so ads and videos share one index space; for
     * example, the list [a, null, b] gives item, ad, item.
     */
    override fun getItemViewType(position: Int): Int {
        if (videolist.get(position) != null) {
            return VIEW_TYPE_ITEM
        } else {
            return VIEW_TYPE_AD
        }
    }

    /**
     * getItemViewType returns only 0 or 1, so the final return is reached only for some other
     * viewType; then itemView is still null and the !! in ViewHolder throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var itemView: View? = null

        if (viewType == VIEW_TYPE_AD) {
            itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.ad_view, parent, false)
            // These fields hold the views of the most recently created ad row; native_ad fills the
            // container of the row it binds.
            nativeAdLayout = itemView!!.findViewById<NativeAdLayout>(R.id.native_ad_layout)
            adContainer = itemView.findViewById<FrameLayout>(R.id.ad_container)
            return ViewHolder(itemView)
        } else if (viewType == VIEW_TYPE_ITEM) {
            itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)
            return ViewHolder(itemView)
        }
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Both listeners below capture the position from this bind, so they stay correct only
        // while rows are rebound after every change to the list.
        when (holder.itemViewType) {
            VIEW_TYPE_ITEM -> {
                // Each entry is a file path string, and Glide loads the thumbnail from it.
                Glide.with(context).load(videolist.get(position)).into(holder.iv_video_image)
                holder.iv_video_image.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        var intent = Intent(context, Share_Activity::class.java)
                        // Share_Activity gets the path under "video_url", and "ads" is set to
                        // "notshow".
                        intent.putExtra("video_url", videolist.get(position))
                        intent.putExtra("ads", "notshow")
                        context.startActivity(intent)
                    }
                })
                holder.iv_delete.visibility = View.VISIBLE
                holder.iv_delete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val builder: android.app.AlertDialog.Builder =
                            android.app.AlertDialog.Builder(context)
                        builder.setMessage("Are You Sure You Want to Delete ?")
                            .setPositiveButton("Yes", { dialog, id ->
                                val fDelete = File(videolist.get(position))
                                if (fDelete.exists()) {
                                    if (fDelete.delete()) {
                                        videolist.removeAt(position)
                                        notifyItemRemoved(position)
                                        // After the single-row removal, notifyDataSetChanged
                                        // rebinds every row so the captured positions move up; for
                                        // example, with three videos, deleting index 1 rebinds the
                                        // old index 2 as index 1, so its delete button then
                                        // removes the right path.
                                        notifyDataSetChanged()
                                        // The scan request is sent only after a successful delete,
                                        // using the path of the file that was just removed.
                                        callBroadCast(fDelete)
                                    }
                                }
                            })
                            .setNegativeButton("No", { dialog, id ->
                                dialog.dismiss()
                            })
                        val alert: android.app.AlertDialog = builder.create()
                        alert.show()
                    }

                })
            }
            VIEW_TYPE_AD -> {
                // A new ad request starts on every bind, so scrolling an ad row back into view
                // loads a fresh ad.
                native_ad(holder, position)
            }
        }
    }

    /**
     * Ad slots are null entries in videolist, so they are included in this count.
     */
    public override fun getItemCount(): Int {
        return videolist.size
    }

    companion object {
        private const val VIEW_TYPE_ITEM: Int = 1

        private const val VIEW_TYPE_AD: Int = 0
    }

    /**
     * Uses the ad_container of the holder that is being bound rather than the adContainer field,
     * because that field points at whichever ad row was created last. When an ad loads, the
     * container's old children are replaced with a newly inflated R.layout.ad. A failed load does
     * nothing, so the container keeps whatever it was already showing.
     */
    private fun native_ad(holder: ViewHolder, position: Int) {
        val adContainer = holder.itemView.findViewById<FrameLayout>(R.id.ad_container)
        val builder: AdLoader.Builder =
            AdLoader.Builder(context, context.resources.getString(R.string.admob_nativ))
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                // Each successful load overwrites this field, so it refers only to the most recent
                // ad.
                nativeAd = unifiedNativeAd
                val adView = LayoutInflater.from(context).inflate(
                        R.layout.ad,
                        null
                    ) as RelativeLayout
                val unifiedNativeAdView = adView.findViewById<UnifiedNativeAdView>(R.id.unified)
                val cardView = adView.findViewById<CardView>(R.id.card_bg)
                populateUnifiedNativeAdView(unifiedNativeAd, unifiedNativeAdView, cardView)
                adContainer.removeAllViews()
                adContainer.addView(adView)
            }
        })
        val videoOptions: VideoOptions =
            VideoOptions.Builder().setStartMuted(true).build()
        val adOptions: NativeAdOptions =
            NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        builder.withNativeAdOptions(adOptions)
        val adLoader: AdLoader =
            builder.withAdListener(
                object : AdListener() {
                    override fun onAdFailedToLoad(i: Int) {}
                })
                .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Registers every asset view with the UnifiedNativeAdView first and attaches the ad last with
     * setNativeAd, so the ad is bound to views that are already filled in. The headline is always
     * set. Missing body, call to action, star rating and advertiser are set to INVISIBLE, which
     * keeps their space in the layout. Missing icon, price and store are set to GONE, which
     * collapses their space.
     */
    fun populateUnifiedNativeAdView(
        unifiedNativeAd: UnifiedNativeAd,
        unifiedNativeAdView: UnifiedNativeAdView,
        cardView: CardView
    ) {
        val mediaView: com.google.android.gms.ads.formats.MediaView =
            unifiedNativeAdView.findViewById(R.id.ad_media)
        unifiedNativeAdView.mediaView = mediaView
        unifiedNativeAdView.headlineView = unifiedNativeAdView.findViewById<TextView?>(R.id.ad_headline)
        unifiedNativeAdView.bodyView = unifiedNativeAdView.findViewById<TextView?>(R.id.ad_body)
        unifiedNativeAdView.callToActionView =
            unifiedNativeAdView.findViewById<Button?>(R.id.ad_call_to_action)
        unifiedNativeAdView.iconView = unifiedNativeAdView.findViewById<ImageView?>(R.id.ad_app_icon)
        unifiedNativeAdView.priceView = unifiedNativeAdView.findViewById<TextView?>(R.id.ad_price)
        unifiedNativeAdView.starRatingView = unifiedNativeAdView.findViewById<RatingBar?>(R.id.ad_stars)
        unifiedNativeAdView.storeView = unifiedNativeAdView.findViewById<TextView?>(R.id.ad_store)
        unifiedNativeAdView.advertiserView =
            unifiedNativeAdView.findViewById<TextView?>(R.id.ad_advertiser)
        (unifiedNativeAdView.headlineView as TextView).text = unifiedNativeAd.headline
        if (unifiedNativeAd.body == null) {
            unifiedNativeAdView.bodyView.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.bodyView.visibility = View.VISIBLE
            (unifiedNativeAdView.bodyView as TextView).text = unifiedNativeAd.body
        }
        if (unifiedNativeAd.callToAction == null) {
            unifiedNativeAdView.callToActionView.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.callToActionView.visibility = View.VISIBLE
            (unifiedNativeAdView.callToActionView as Button).text = unifiedNativeAd.callToAction
        }
        if (unifiedNativeAd.icon == null) {
            unifiedNativeAdView.iconView.visibility = View.GONE
        } else {
            (unifiedNativeAdView.iconView as ImageView).setImageDrawable(unifiedNativeAd.icon.drawable)
            unifiedNativeAdView.iconView.visibility = View.VISIBLE
        }

        if (unifiedNativeAd.price == null) {
            unifiedNativeAdView.priceView.visibility = View.GONE
        } else {
            unifiedNativeAdView.priceView.visibility = View.VISIBLE
            (unifiedNativeAdView.priceView as TextView).text = unifiedNativeAd.price
        }
        if (unifiedNativeAd.store == null) {
            unifiedNativeAdView.storeView.visibility = View.GONE
        } else {
            unifiedNativeAdView.storeView.visibility = View.VISIBLE
            (unifiedNativeAdView.storeView as TextView).text = unifiedNativeAd.store
        }
        if (unifiedNativeAd.starRating == null) {
            unifiedNativeAdView.starRatingView.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.starRatingView as RatingBar).rating = unifiedNativeAd.starRating.toFloat()
            unifiedNativeAdView.starRatingView.visibility = View.VISIBLE
        }
        if (unifiedNativeAd.advertiser == null) {
            unifiedNativeAdView.advertiserView.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.advertiserView as TextView).text = unifiedNativeAd.advertiser
            unifiedNativeAdView.advertiserView.visibility = View.VISIBLE
        }
        // Attach the ad only after every asset view above has been assigned and filled.
        unifiedNativeAdView.setNativeAd(unifiedNativeAd)
        val vc: VideoController = unifiedNativeAd.videoController
        // A callback is set only for ads that contain video; its onVideoEnd just calls the
        // default.
        if (vc.hasVideoContent()) {
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override
                fun onVideoEnd() {
                    super.onVideoEnd()
                }
            }
        }
    }

    /**
     * Works from the file's path URI, so it can be sent after the file itself is gone.
     */
    fun callBroadCast(file: File) {
        // Ask the media scanner to pick up the change to this file
        val media = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        media.data = Uri.fromFile(file)
        context.sendBroadcast(media)
    }

    /**
     * Registers two test device hashes with AdSettings, then loads a Facebook native ad for the
     * placement id in R.string.fb_nativ. Load errors, clicks and impressions are ignored.
     * Inflation runs only from onAdLoaded, and only when the loaded ad is the same instance
     * requested here.
     */
    fun showCustomFBNativeAds(
        context: Context, nativeAdLayout: NativeAdLayout,
        i: Int
    ) {
        AdSettings.addTestDevice("TEST_DEVICE_HASH_1")
        val nativeAdfb = NativeAd(context, context.resources.getString(R.string.fb_nativ))
        AdSettings.addTestDevice("TEST_DEVICE_HASH_2")
        nativeAdfb.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad?) {}
            override fun onError(ad: Ad?, adError: AdError?) {}
            override fun onAdLoaded(ad: Ad) {
                if (nativeAdfb == null || nativeAdfb !== ad) {
                    return
                }
                inflateCustomAd(context, nativeAdfb, nativeAdLayout)
            }

            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
        })
        nativeAdfb.loadAd()
    }

    fun inflateCustomAd(
        context: Context?,
        nativeAd: NativeAd,
        nativeAdLayout: NativeAdLayout
    ) {
        // Clears any earlier view registration on this ad before it is registered again at the end
        // of this method.
        nativeAd.unregisterView()
        try {

            // Add the Ad view into the custom view.
            val inflater = LayoutInflater.from(context)
            // The layout is inflated without attaching it to the parent and then added explicitly,
            // so nativeAdLayout gets one more child on each call.
            val adView = inflater.inflate(R.layout.fb_custom_ad, nativeAdLayout, false) as LinearLayout
            nativeAdLayout.addView(adView)
            var adUnit: RoundKornerLinearLayout
            adUnit = adView.findViewById(R.id.ad_unit)
            adUnit.setBackgroundColor(Color.parseColor("#000000"))
            val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
            val adOptionsView = AdOptionsView(context, nativeAd, nativeAdLayout)
            // The choices container is cleared first, so repeated inflation leaves a single
            // AdOptionsView at index 0.
            adChoicesContainer.removeAllViews()
            adChoicesContainer.addView(adOptionsView, 0)
            var nativeAdIcon: AdIconView
            var nativeAdTitle: TextView
            var nativeAdMedia: MediaView
            var nativeAdSocialContext: TextView
            var nativeAdBody: TextView
            var sponsoredLabel: TextView
            var nativeAdCallToAction: Button
            nativeAdIcon = adView.findViewById(R.id.native_ad_icon)
            nativeAdTitle = adView.findViewById(R.id.native_ad_title)
            nativeAdMedia = adView.findViewById(R.id.native_ad_media)
            nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context)
            nativeAdBody = adView.findViewById(R.id.native_ad_body)
            sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label)
            nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action)

            // Set the Text.
            nativeAdTitle.text = nativeAd.advertiserName
            nativeAdBody.text = nativeAd.adBodyText
            nativeAdSocialContext.text = nativeAd.adSocialContext
            nativeAdCallToAction.visibility =
                if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            nativeAdCallToAction.text = nativeAd.adCallToAction
            sponsoredLabel.text = nativeAd.sponsoredTranslation

            // Register the Title and CTA button to listen for clicks.
            val clickableViews = ArrayList<View>()
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)
            // Only the title and the call-to-action button respond to clicks; the media view and
            // the icon are passed separately as the ad's media and icon.
            nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews
            )
        } catch (e: Exception) {
            // Any exception while building the view is printed and swallowed, so views already
            // added to nativeAdLayout stay in place.
            e.printStackTrace()
        }
    }


}
