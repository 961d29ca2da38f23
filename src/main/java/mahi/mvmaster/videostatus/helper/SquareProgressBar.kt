/*
 * Draws progress as a stroke along the view's border over a child image. Padding equal to the
 * stroke width keeps the line outside the image. setProgress stores the value and invalidates.
 * dispatchDraw, which runs after the child has drawn, measures the border path, draws only the
 * first progress percent of its length and can add a centred percentage.
 */
package mahi.mvmaster.videostatus.helper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * An image with its progress drawn as a line running around its edge, clockwise from the top left
 * corner.
 */
class SquareProgressBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var imageView: ImageView? = ImageView(context)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progress = 0.0
    private var roundedCorners = false
    private var opacity = false
    private var showProgress = false

    init {
        imageView!!.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        paint.style = Paint.Style.STROKE
        paint.textAlign = Paint.Align.CENTER
        paint.color = Color.WHITE
        setWillNotDraw(false)
        // A default stroke of 4 dp, which also sets the matching padding.
        setWidth(4)
    }

    fun setColor(color: String) {
        // parseColor takes strings such as "#FF0000" and throws IllegalArgumentException on one it
        // cannot parse.
        paint.color = Color.parseColor(color)
        invalidate()
    }

    /**
     * progress runs from 0 to 100; with opacity on, the image fades in as it grows.
     */
    fun setProgress(progress: Number) {
        this.progress = progress.toDouble()
        if (opacity) {
            // Progress 0 gives alpha 0.2, 50 gives 0.6 and 100 gives 1.0.
            imageView!!.alpha = (0.2 + 0.8 * this.progress / 100).toFloat()
        }
        invalidate()
    }

    fun setRoundedCorners(rounded: Boolean) {
        roundedCorners = rounded
        invalidate()
    }

    fun setOpacity(opacity: Boolean) {
        this.opacity = opacity
        // Reapplies the stored progress so the alpha matches at once; switching opacity off leaves
        // the last alpha as it was.
        setProgress(progress)
    }

    fun showProgress(show: Boolean) {
        showProgress = show
        invalidate()
    }

    /**
     * Width of the progress line in dp; the image sits inside it.
     */
    fun setWidth(width: Int) {
        // Converts dp to px: 4 dp on a density-2.0 screen gives 8 px.
        val px = width * resources.displayMetrics.density
        paint.strokeWidth = px
        // The padding is the full stroke while the path runs at half stroke, so the line lies
        // entirely in the padding, outside the image.
        setPadding(px.toInt(), px.toInt(), px.toInt(), px.toInt())
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children draw first, so the line lands on top of the image.
        super.dispatchDraw(canvas)
        // The inset of half a stroke puts the line's outer edge on the view edge instead of
        // clipping it.
        val half = paint.strokeWidth / 2
        // The corner radius is twice the stroke width, for example 16 px for an 8 px stroke.
        val radius = if (roundedCorners) paint.strokeWidth * 2 else 0f
        val border = Path()
        border.addRoundRect(RectF(half, half, width - half, height - half), radius, radius, Path.Direction.CW)
        val measure = PathMeasure(border, false)
        val done = Path()
        // A 100 by 100 view with an 8 px stroke has a border rectangle 92 px a side, 368 px
        // around, so progress 25 draws 92 px: exactly the top edge.
        measure.getSegment(0f, (measure.length * progress / 100).toFloat(), done, true)
        canvas.drawPath(done, paint)
        if (showProgress) {
            // a dark shadow keeps the figure readable on a light image
            val text = Paint(paint)
            text.style = Paint.Style.FILL
            // The text is one tenth of the view height; the centre y is the baseline, so the
            // figure sits just above the middle.
            text.textSize = height / 10f
            text.setShadowLayer(6f, 0f, 0f, Color.BLACK)
            canvas.drawText("${progress.toInt()}%", width / 2f, height / 2f, text)
        }
    }
}
