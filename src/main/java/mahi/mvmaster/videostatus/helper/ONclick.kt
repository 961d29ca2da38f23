/*
 * Callback that receives a possibly null clicked view together with an integer value.
 */
package mahi.mvmaster.videostatus.helper

import android.view.View

interface ONclick {
    fun click_event(view: View?, i: Int)
}
