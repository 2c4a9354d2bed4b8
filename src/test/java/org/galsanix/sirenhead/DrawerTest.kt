/*
 * Opens MainActivity's navigation drawer with the toolbar toggle and checks its rows, their taps
 * and back. The drawer is the DrawerLayout that holds the content's former child, with the row
 * ListView as its second child; a header fills row 0, so Rate us and Privacy are rows 1 and 2.
 */
package org.galsanix.sirenhead

import android.content.Context
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    private val main = launchApp()
    private val drawer = main.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as DrawerLayout
    private val list = drawer.getChildAt(1) as ListView

    /** Taps the toolbar's drawer toggle */
    private fun openDrawer() {
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single().performClick()
        slide()
    }

    /** Lets the drawer's slide run, frame by frame */
    private fun slide() = repeat(40) {
        // Each of the 40 passes advances the paused main looper by one 16 ms frame and steps the
        // drawer's scroller, 640 ms in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        drawer.computeScroll()
    }

    /**
     * Positions count the header row, since the ListView's adapter wraps it.
     */
    private fun tapItem(position: Int) =
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))

    @Test
    fun toggleOpensTheDrawerAndRateUsOpensTheStore() {
        val keyboard = main.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is raised first, so the later check shows that opening the drawer hides it.
        keyboard.showSoftInput(main.findViewById(R.id.recyclerView), 0)
        openDrawer()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        assertEquals(3, list.count)
        assertEquals(main.getString(R.string.drawer_rate_us), (list.adapter.getView(1, null, list) as TextView).text)
        assertEquals(main.getString(R.string.drawer_privacy), (list.adapter.getView(2, null, list) as TextView).text)

        tapItem(1)
        assertEquals("market://details?id=" + main.packageName, shadowOf(main).nextStartedActivity.dataString)
        // From here an intent that no activity resolves fails, so the second tap on Rate us must
        // end in the error toast.
        shadowOf(main.application).checkActivities(true)
        tapItem(1)
        assertEquals(main.getString(R.string.error_play_market), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun privacyOpensThePolicy() {
        openDrawer()
        tapItem(2)
        val privacy = follow(main, PrivacyActivity::class.java)
        val policy = privacy.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals(privacy.getString(R.string.privacy_policy), policy.text.toString())
    }

    @Test
    fun backClosesTheOpenDrawerThenLeaves() {
        openDrawer()
        // The first back only closes the open drawer; once the drawer is shut, the second back
        // finishes the activity.
        main.onBackPressed()
        slide()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
