/*
 * Robolectric checks of MainActivity's menus and dialogs, plus two helpers. Each drawer item is
 * fired through the menu and the intent it started is inspected. The rate dialog is reached by
 * reflection, and the back-press exit panel is toggled. CustomTextView and TextHelper are checked
 * on a Privacy_policy activity that serves only as a context.
 */
package mahi.mvmaster.videostatus

import android.content.Intent
import android.net.Uri
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.text.TextHelper

import com.google.android.material.navigation.NavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import mahi.mvmaster.videostatus.activity.MainActivity
import mahi.mvmaster.videostatus.activity.Mycreation_Activity
import mahi.mvmaster.videostatus.activity.Privacy_policy
import mahi.mvmaster.videostatus.helper.CustomTextView

@RunWith(RobolectricTestRunner::class)
class MainMenusTest {
    /**
     * The app's store page, expected from both the drawer's rate item and the rate dialog.
     */
    private val storePage = Uri.parse("https://play.google.com/store/apps/details?id=mahi.mvmaster.videostatus")

    /**
     * performIdentifierAction runs the item as a tap would; each call takes one intent from
     * Robolectric's started queue, so calls must match starts one to one.
     */
    private fun MainActivity.choose(item: Int): Intent {
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun drawerRatesSharesOpensThePolicyAndMyCreations() {
        TestDevice.setUp()
        val main = TestDevice.launch()
        assertEquals(storePage, main.choose(R.id.rateapp).data)
        // Share wraps its intent in a chooser, so the real send intent is the EXTRA_INTENT extra,
        // and its text is the store link.
        val share = main.choose(R.id.shareapp).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=mahi.mvmaster.videostatus", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Mycreation_Activity::class.java.name, main.choose(R.id.myvideo).component!!.className)

        val opened = main.choose(R.id.privacy_policy)
        assertEquals(Privacy_policy::class.java.name, opened.component!!.className)
        // The policy screen is built from the drawer's intent; its back arrow must finish it.
        val policy = Robolectric.buildActivity(Privacy_policy::class.java, opened).setup().get()
        policy.findViewById<View>(R.id.iv_privacy_back).performClick()
        assertTrue(policy.isFinishing)
    }

    @Test
    fun rateUsDialogRatesOrCancels() {
        TestDevice.setUp()
        val main = TestDevice.launch()
        // showRateUsDialog is private, so it is called by reflection; renaming it breaks this test
        // only when it runs, not when it compiles.
        MainActivity::class.java.getDeclaredMethod("showRateUsDialog").apply { isAccessible = true }.invoke(main)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.fl_rate_us).performClick()
        // The rate button opens the store page, and cancel then closes the dialog.
        assertEquals(storePage, shadowOf(main).nextStartedActivity.data)
        dialog.findViewById<View>(R.id.fl_cancel).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backOpensAndClosesTheExitPanelWhoseButtonExits() {
        TestDevice.setUp()
        val main = TestDevice.launch()
        val panel = main.findViewById<View>(R.id.rl_back_fragment)
        // The first back shows the exit panel over a blurred layer instead of leaving, a second
        // back hides it without finishing, and only the panel's exit button finishes.
        main.onBackPressed()
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_blur).visibility)
        main.onBackPressed()
        assertEquals(View.INVISIBLE, panel.visibility)
        assertFalse(main.isFinishing)
        main.findViewById<View>(R.id.fl_exit).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun textViewsMarkedWithTheFontAttributeTakeTheAssetFont() {
        val activity = Robolectric.buildActivity(Privacy_policy::class.java).setup().get()
        val row = LayoutInflater.from(activity).inflate(R.layout.item_category, null)
        val marked = row.findViewById<TextView>(R.id.tv_cat_name)
        assertTrue(marked is CustomTextView)
        // Inflated with the font attribute, the view gets a typeface other than a plain
        // TextView's; built in code without the attribute, it keeps the default.
        assertNotEquals(TextView(activity).typeface, marked.typeface)
        assertEquals(TextView(activity).typeface, CustomTextView(activity).typeface)
    }

    @Test
    fun textHelperLabelsAViewAndLogsTheRemoteError() {
        val activity = Robolectric.buildActivity(Privacy_policy::class.java).setup().get()
        val list = RecyclerView(activity)
        // The label lists the view, its adapter, its layout manager and its context; a bare
        // RecyclerView shows null for the middle two.
        val label = TextHelper.appendViewValue(list, StringBuilder("list"))
        assertEquals("list $list, adapter:null, layout:null, context:$activity", label)
        val error: RemoteException = TextHelper.createRemoteException("lost", IllegalStateException())
        // The exception carries no message, even though "lost" was passed.
        assertNull(error.message)
    }
}
