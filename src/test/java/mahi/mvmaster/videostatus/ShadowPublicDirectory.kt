/*
 * A Robolectric shadow that maps Environment.getExternalStoragePublicDirectory to a folder under
 * the external storage directory, so the app's public folders land in each test's storage.
 */
package mahi.mvmaster.videostatus

import android.os.Environment

import java.io.File

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment

/**
 * Robolectric resolves an absolute type such as "/MV Video Master" to the root of this machine;
 * Android puts it under the external storage, as this does.
 */
@Implements(Environment::class)
class ShadowPublicDirectory : ShadowEnvironment() {
    companion object {
        @JvmStatic
        @Implementation(methodName = "getExternalStoragePublicDirectory")
        fun publicDirectory(type: String): File {
            // File(parent, child) joins a child even when it starts with a slash: "/MV Video
            // Master" becomes the MV Video Master folder in external storage.
            return File(Environment.getExternalStorageDirectory(), type)
        }
    }
}
