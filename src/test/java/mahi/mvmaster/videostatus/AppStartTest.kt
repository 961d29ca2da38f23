/*
 * Checks that launching the app reaches a screen holding the category list, the template grid and
 * the navigation drawer, and that this screen is not finishing unless it is the task root.
 */
package mahi.mvmaster.videostatus

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherOpensMainScreen() {
        TestDevice.setUp()
        val main = TestDevice.launch()
        assertTrue(main.isTaskRoot || !main.isFinishing)
        assertNotNull(main.findViewById(R.id.rv_category))
        assertNotNull(main.findViewById(R.id.rv_videolist))
        assertNotNull(main.findViewById(R.id.nav_view))
    }
}
