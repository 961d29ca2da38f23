package mahi.mvmaster.videostatus.activity

import android.app.ProgressDialog

class Video_Preview_Activity_onCreate_2(val progressDialog: ProgressDialog) : Runnable {
    override fun run() {
        // Shows the interstitial first, then dismisses the progress dialog.
        MainActivity.admobInterstitialAd.show()
        progressDialog.dismiss()
    }

}
