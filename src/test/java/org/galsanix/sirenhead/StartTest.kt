/*
 * Checks start-up: the splash finishes and starts MainActivity once its interstitial fails to
 * load, and MainActivity's two-column grid shows one card per pack, each opening the page of its
 * own pack.
 */
package org.galsanix.sirenhead

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherGivesWayToMainActivityOnceTheInterstitialFails() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The interstitial's failure is posted to the main looper, so it arrives only once the
        // looper idles.
        idle()
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun mainActivityShowsAGridOfModCardsThatOpenTheirPage() {
        val main = launchApp()
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        val names = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.textViewMod).text }
        // Compared sorted, since the grid's order is shuffled.
        assertEquals(App.modNames().map { main.getString(it) }.sorted(), names.map { it.toString() }.sorted())

        for (card in names.indices) {
            grid.getChildAt(card).performClick()
            // Each card's pack index travels as the index extra; -1 would mean it is missing.
            val index = shadowOf(main).nextStartedActivity.getIntExtra("index", -1)
            assertEquals(names[card].toString(), main.getString(App.contentTitles[index]))
        }
    }
}
