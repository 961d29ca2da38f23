/*
 * Robolectric tests of the main screen against the local test server. Each test calls
 * TestDevice.setUp, launches the app through the splash, then waits on MainActivity.videoarray,
 * the static list the screen fills page by page. In that list a template is a name and null is an
 * ad row, and the tests compare the list by name. Paging, category taps, the storage permission
 * with its black image download, a second start and a dead server are each driven through the real
 * views. videoarray and blackpath are static, so setUp must clear them before each launch or an
 * earlier test's rows would remain.
 */
package mahi.mvmaster.videostatus

import android.Manifest
import android.content.pm.PackageManager
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import mahi.mvmaster.videostatus.activity.MainActivity
import mahi.mvmaster.videostatus.activity.SplashActivity

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Ad rows are null in videoarray and stay null here, so positions in the expected lists count
     * them.
     */
    private fun names() = MainActivity.videoarray.map { it?.name }

    private fun loaded(): MainActivity {
        val main = TestDevice.launch()
        // Seven rows make the first category's first two pages: two videos from page 3, four from
        // page 2 and one ad row.
        TestDevice.waitUntil { MainActivity.videoarray.size == 7 }
        return main
    }

    @Test
    fun startFillsCategoriesAndTheFirstCategoryNewestPageFirst() {
        TestDevice.setUp()
        val main = loaded()
        assertEquals(listOf("Love", "Birthday"), main.categorylist.map { it.category })
        assertEquals(2, main.findViewById<RecyclerView>(R.id.rv_category).adapter!!.itemCount)
        // page 3 has two videos, so page 2 follows at once, with an ad row after its first two
        assertEquals(listOf("Love_9", "Love_10", "Love_5", "Love_6", null, "Love_7", "Love_8"), names())
        val grid = main.findViewById<RecyclerView>(R.id.rv_videolist)
        assertEquals(7, grid.adapter!!.itemCount)
        // Index 4 holds the null entry, so this shows the adapter gives the ad row view type 0.
        assertEquals(0, grid.adapter!!.getItemViewType(4))
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_delete).visibility)
    }

    @Test
    fun scrollingToTheBottomLoadsEachNextPageOnceUntilTheLast() {
        TestDevice.setUp()
        val main = loaded()
        main.findViewById<RecyclerView>(R.id.rv_category).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Ten rows are Birthday pages 4 and 3: five rows each, counting their ad rows.
        TestDevice.waitUntil { MainActivity.videoarray.size == 10 }
        val scroll = main.findViewById<NestedScrollView>(R.id.nsv_list)
        // Scrolling back to the top first makes each call a real change of position, because a
        // scrollTo to where the view already is reports no scroll.
        val toBottom = { scroll.scrollTo(0, 0); scroll.scrollTo(0, scroll.getChildAt(0).height) }
        // a fling reaches the bottom twice before page 2 comes
        toBottom()
        toBottom()
        TestDevice.waitUntil { MainActivity.videoarray.size >= 15 }
        // The extra two seconds give a second load of page 2 time to land if both bottom hits had
        // asked for it; the sublist below would then be longer than five.
        TestDevice.runFor(2000)
        assertEquals(listOf("Birthday_5", "Birthday_6", null, "Birthday_7", "Birthday_8"), names().subList(10, names().size))
        toBottom()
        // Page 1 adds five more rows: 15 + 4 videos + 1 ad row = 20.
        TestDevice.waitUntil { MainActivity.videoarray.size == 20 }
        assertEquals(listOf("Birthday_1", "Birthday_2", null, "Birthday_3", "Birthday_4"), names().subList(15, 20))
        // page 0 is empty: nothing is added
        toBottom()
        TestDevice.runFor(3000)
        assertEquals(20, MainActivity.videoarray.size)
    }

    @Test
    fun tappingACategoryShowsTheLoadingDialogAndReplacesTheList() {
        TestDevice.setUp()
        val main = loaded()
        val strip = main.findViewById<RecyclerView>(R.id.rv_category)
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The dialog is up as soon as the tap returns, before any answer from the server.
        assertTrue(main.loading_dia.isShowing)
        assertTrue(ShadowDialog.getLatestDialog() === main.loading_dia)
        TestDevice.waitUntil { !main.loading_dia.isShowing }
        // page 4 has five rows, so page 3 follows at once
        assertEquals(listOf("Birthday_13", "Birthday_14", null, "Birthday_15", "Birthday_16",
                "Birthday_9", "Birthday_10", null, "Birthday_11", "Birthday_12"), names())
        assertEquals("Birthday", main.cat)
    }

    @Test
    fun grantedStorageDownloadsTheBlackImage() {
        TestDevice.setUp()
        TestDevice.launch()
        TestDevice.waitUntil { MainActivity.blackpath != null }
        val black = File(MainActivity.blackpath!!)
        assertEquals("black.png", black.name)
        assertEquals(".Temp_Video", black.parentFile!!.name)
        // blackpath is set before the bytes arrive, so the test waits again for the file to fill.
        TestDevice.waitUntil { black.length() > 0 }
    }

    @Test
    fun storageIsAskedOnStartAndTheBlackImageWaitsForTheGrant() {
        TestDevice.setUp(grantStorage = false)
        val main = loaded()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(2, request.requestCode)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0])
        assertNull(MainActivity.blackpath)
        // Before the grant, not even the app's folder is made.
        assertFalse(File(main.filesDir, "MV Video Master").exists())

        shadowOf(TestDevice.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Robolectric shows no permission dialog and calls nothing back, so the grant is made on
        // the shadow and the result is handed to the activity by hand, with the same request code.
        main.onRequestPermissionsResult(2, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        TestDevice.waitUntil { MainActivity.blackpath != null }
    }

    @Test
    fun everyStartFlipsTheSplashAdFlagAndShowsTheListOnce() {
        TestDevice.setUp()
        loaded()
        val first = SplashActivity.store.issplashads
        val shown = names()
        loaded()
        assertNotEquals(first, SplashActivity.store.issplashads)
        // videoarray is static and is not cleared between the two launches, so an unchanged list
        // two seconds later shows the second start did not add its rows again.
        TestDevice.runFor(2000)
        assertEquals(shown, names())
    }

    @Test
    fun theAppStaysUpWhenTheServerIsDown() {
        TestDevice.setUp()
        TestDevice.stopServer()
        // The finally block restarts the server, which the later tests in this JVM expect to find
        // running.
        try {
            val main = TestDevice.launch()
            TestDevice.runFor(3000)
            assertFalse(main.isFinishing)
            assertFalse(main.loading_dia.isShowing)
            assertTrue(main.categorylist.isEmpty())
            assertTrue(MainActivity.videoarray.isEmpty())
            // the download gives up after its retries and leaves no empty black.png for the next start
            val black = File(main.filesDir, "MV Video Master/.Temp_Video/black.png")
            assertTrue(black.exists())
            // waitUntil allows 30 seconds for the retries to run out and the file to go.
            TestDevice.waitUntil { !black.exists() }
            assertNull(MainActivity.blackpath)
        } finally {
            TestDevice.startServer()
        }
    }
}
