package mahi.mvmaster.videostatus.activity

import com.google.android.gms.ads.VideoController

class Video_Preview_Activity_populateUnifiedNativeAdView_banner_1 : VideoController.VideoLifecycleCallbacks() {
    /**
     * Only defers to the base callback; nothing extra happens here.
     */
    override fun onVideoEnd() {
        super.onVideoEnd()
    }
}
