package mahi.mvmaster.videostatus.activity

import com.google.android.gms.ads.AdListener

class Video_Preview_Activity_native_ad_2 : AdListener() {
    /**
     * Load failures are ignored; the error code is not used.
     */
    override fun onAdFailedToLoad(loadAdError: Int) {
    }
}
