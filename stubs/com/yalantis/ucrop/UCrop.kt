// Stand-in for the uCrop library (com.yalantis.ucrop), which no registry serves: the builder this
// app calls, which starts UCropActivity for a result, and the readers of that result.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class UCrop private constructor(source: Uri, destination: Uri) {
    private val cropIntent = Intent().putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination)

    fun withAspectRatio(x: Float, y: Float): UCrop {
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_X, x).putExtra(EXTRA_ASPECT_RATIO_Y, y)
        return this
    }

    fun withOptions(options: Options): UCrop {
        cropIntent.putExtras(options.optionBundle)
        return this
    }

    fun start(activity: Activity) {
        activity.startActivityForResult(cropIntent.setClass(activity, UCropActivity::class.java), REQUEST_CROP)
    }

    /**
     * Look of the crop screen; this stand-in's screen has no toolbar or controls to colour.
     */
    class Options {
        val optionBundle = Bundle()

        fun setHideBottomControls(hide: Boolean) {
            optionBundle.putBoolean("$PREFIX.HideBottomControls", hide)
        }

        fun setToolbarColor(color: Int) {
            optionBundle.putInt("$PREFIX.ToolbarColor", color)
        }

        fun setStatusBarColor(color: Int) {
            optionBundle.putInt("$PREFIX.StatusBarColor", color)
        }
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96
        private const val PREFIX = "com.yalantis.ucrop"
        const val EXTRA_INPUT_URI = "$PREFIX.InputUri"
        const val EXTRA_OUTPUT_URI = "$PREFIX.OutputUri"
        const val EXTRA_ERROR = "$PREFIX.Error"
        const val EXTRA_ASPECT_RATIO_X = "$PREFIX.AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = "$PREFIX.AspectRatioY"

        fun of(source: Uri, destination: Uri): UCrop {
            return UCrop(source, destination)
        }

        fun getOutput(intent: Intent): Uri? {
            return intent.getParcelableExtra(EXTRA_OUTPUT_URI)
        }

        fun getError(result: Intent): Throwable? {
            return result.getSerializableExtra(EXTRA_ERROR) as Throwable?
        }
    }
}
