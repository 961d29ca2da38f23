/*
 * Adds to the library's standard player a helper that colours any given view's background, and
 * keeps both constructors for creation from code and from layouts.
 */
package mahi.mvmaster.videostatus.customJzvd

import android.content.Context
import android.util.AttributeSet
import android.view.View

import cn.jzvd.JzvdStd

class JzvdStd_video_player : JzvdStd {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Paints the background of view, the player itself on the share screen, in color.
     */
    fun back(view: View, color: Int) {
        view.setBackgroundColor(color)
    }
}
