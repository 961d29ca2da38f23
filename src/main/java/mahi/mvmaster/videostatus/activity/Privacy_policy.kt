/*
 * Shows the privacy policy screen with the action bar hidden; its back arrow acts like the system
 * back button and closes the screen.
 */
package mahi.mvmaster.videostatus.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_privacy_policy.*

import mahi.mvmaster.videostatus.R

class Privacy_policy : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        supportActionBar!!.hide()

        iv_privacy_back.setOnClickListener { onBackPressed() }
    }
}
