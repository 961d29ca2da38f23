/*
 * Text view that switches to a bundled font asset when its layout XML sets the fontName attribute.
 * Every constructor hands its attribute set to init, and the code-only constructor passes null, so
 * such views keep the default typeface. Any non-null fontName value loads the same asset file. A
 * load failure is printed and ignored.
 */
package mahi.mvmaster.videostatus.helper

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import mahi.mvmaster.videostatus.R

class CustomTextView : TextView {
    constructor(context: Context?) : super(context) {
        // No attributes exist here, so init leaves the typeface unchanged.
        init(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CustomTextView
            )
            val fontName = typedArray.getString(R.styleable.CustomTextView_fontName)
            // The string has already been read, so the styled array can be recycled before the
            // font is loaded.
            typedArray.recycle()
            if (fontName != null) {
                try {
                    val myTypeface = Typeface.createFromAsset(
                        context.assets,
                        "berlin_sans_fb.TTF"
                    )
                    setTypeface(myTypeface)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
