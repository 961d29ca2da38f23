/*
 * Persists three ad-related settings in the app's private SharedPreferences file, named after the
 * app_name string. Each setter writes through one shared editor and applies the change
 * asynchronously. The getters read values back, defaulting to 0 or false when nothing was stored.
 */
package mahi.mvmaster.videostatus.helper

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import mahi.mvmaster.videostatus.R

class Store @SuppressLint("CommitPrefEdits") constructor(context: Context) {
    var context: Context? = null
    val preferences: SharedPreferences = context.getSharedPreferences(
        context.getString(R.string.app_name),
        Context.MODE_PRIVATE
    )
    val editor: SharedPreferences.Editor = preferences.edit()
    fun putclickads(i: Int?) {
        // Passing null throws here before anything is written.
        editor.putInt("intadsshow", i!!)
        editor.apply()
    }

    fun putsplashads(b: Boolean?) {
        editor.putBoolean("adsshow", b!!)
        editor.apply()
    }

    fun putsshareads(b: Boolean?) {
        editor.putBoolean("adsshareshow", b!!)
        editor.apply()
    }

    val isclickads: Int
        get() = preferences.getInt("intadsshow", 0)
    val issplashads: Boolean
        get() = preferences.getBoolean("adsshow", false)
    val issshareads: Boolean
        get() = preferences.getBoolean("adsshareshow", false)

}
