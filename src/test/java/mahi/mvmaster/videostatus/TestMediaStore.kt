/*
 * A ContentProvider registered under the MediaStore authority, so the app's image queries get the
 * photos the tests made. install() clears the shared photos list and registers the provider, and
 * photo() then writes solid-colour PNGs and records them.
 */
package mahi.mvmaster.videostatus

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import java.io.File
import java.io.FileOutputStream

import org.robolectric.Robolectric

/**
 * The device's image index for the tests: the photos made with photo(), newest first.
 */
class TestMediaStore : ContentProvider() {
    override fun onCreate() = true

    /**
     * Projection, selection and sort are ignored: every query gets the same two columns, with the
     * last photo added first.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
        // The bucket is the parent folder's name, so photo("DCIM/Camera", ...) lands in bucket
        // Camera.
        photos.reversed().forEach { cursor.addRow(arrayOf(it.path, it.parentFile!!.name)) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Shared by all tests in the JVM; install() empties it.
         */
        val photos = ArrayList<File>()

        fun install() {
            photos.clear()
            Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        }

        /**
         * A photo of one colour in the folder under external storage.
         */
        fun photo(folder: String, name: String, color: Int, width: Int = 600, height: Int = 800): File {
            val file = File(Environment.getExternalStorageDirectory(), "$folder/$name")
            file.parentFile!!.mkdirs()
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(color)
            // PNG is lossless, so the quality argument makes no difference.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            photos.add(file)
            return file
        }
    }
}
