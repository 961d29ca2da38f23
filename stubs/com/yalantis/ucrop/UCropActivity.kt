// Stand-in for the uCrop library (com.yalantis.ucrop): instead of letting the user move the crop
// box, it cuts the largest centred part of the image at the asked ratio, writes it as PNG to the
// output URI and returns RESULT_OK with it, or RESULT_ERROR with the error.
package com.yalantis.ucrop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import java.io.IOException

class UCropActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)!!
            val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
            val image = contentResolver.openInputStream(input)!!.use { BitmapFactory.decodeStream(it) }
                    ?: throw IOException("Not an image: $input")
            val ratio = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, image.width.toFloat()) /
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, image.height.toFloat())
            var width = image.width
            var height = image.height
            if (width > height * ratio) {
                width = (height * ratio).toInt()
            } else {
                height = (width / ratio).toInt()
            }
            val cropped = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height)
            contentResolver.openOutputStream(output)!!.use { cropped.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Only the output URI is returned here, while the library's result also carries the
            // crop's aspect ratio, size and offsets.
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }
}
