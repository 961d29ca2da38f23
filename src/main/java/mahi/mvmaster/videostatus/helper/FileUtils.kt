package mahi.mvmaster.videostatus.helper

import android.content.Context
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileUtils {

    const val FFMPEG_FILE_NAME = "ffmpeg"
    const val FFPROBE_FILE_NAME = "ffprobe"

    /**
     * Get the File object which is ffmpeg file object
     *
     * @param context
     * @return File object of that particular file
     */
    fun getFfmpegFile(context: Context): File {
        return File(context.filesDir, FFMPEG_FILE_NAME)
    }
        /**
         * Copies in 1024-byte chunks until read returns -1, truncating any existing copyTo file.
         * Returns false on IOException. On success, both streams are flushed and closed.
         */
        fun copyStream(inputStream: InputStream?, copyTo:File?):Boolean {
            return try {
                val bufferediS = BufferedInputStream(inputStream)
                val os: OutputStream = FileOutputStream(copyTo)
                val bytes = ByteArray(1024)
                var numread: Int
                while (bufferediS.read(bytes, 0, bytes.size).also { numread = it } >= 0) {
                    os.write(bytes, 0, numread)
                }
                os.flush()
                os.close()
                bufferediS.close()
                true
            } catch (E:IOException) {
                false
            }
    }
    /**
     * Get the File object which is ffprobe file object
     *
     * @param context
     * @return File object of that particular file
     */
    fun getFfprobeFile(context: Context): File {
        // Only builds the path under filesDir; the file may not exist yet.
        return File(context.filesDir, FFPROBE_FILE_NAME)
    }

}
