/*
 * Shows the splash layout for two seconds, then opens MainActivity and finishes itself, so
 * pressing back on the main screen never returns here. On the way it creates the shared Store and
 * the splash interstitial, and keeps both in the companion object so later screens can reach them.
 */
package mahi.mvmaster.videostatus.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import mahi.mvmaster.videostatus.R
import mahi.mvmaster.videostatus.helper.Store

class SplashActivity : AppCompatActivity() {

    companion object {
        /**
         * Both are lateinit: reading either before this onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var store: Store
        lateinit var admobInterstitialAdsplash: InterstitialAd
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        supportActionBar!!.hide()

        store = Store(this)
        admobInterstitialAdsplash = InterstitialAd(this)
        admobInterstitialAdsplash.adUnitId = resources.getString(R.string.admobInterstitialAd)
        // MainActivity flips the flag on every start, so the splash ad is asked for every other start;
        // MainActivity shows it if it has loaded by then.
        if (store.issplashads) {
            admobInterstitialAdsplash.loadAd(AdRequest.Builder().build())
        }

        // Handler() binds to the main looper here, so the start and finish run on the UI thread
        // 2000 ms later.
        Handler().postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 2000)
    }
}
