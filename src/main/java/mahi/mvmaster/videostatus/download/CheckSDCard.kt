/*
 * Reports whether external storage can be written, judged by Environment's mount state.
 */
package mahi.mvmaster.videostatus.download

import android.os.Environment

object CheckSDCard {
    /**
     * True when the external storage is mounted for reading and writing.
     */
    fun isSDCardPresent(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }
}
