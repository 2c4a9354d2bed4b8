package org.galsanix.sirenhead

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts the activity that [from] started last, as the system would */
fun <T : Activity> follow(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component?.className)
    return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
}

/**
 * Robolectric clears the main looper between tests but not Material's SnackbarManager: an earlier
 * test's snackbar would stay current, and a new one would wait behind it, held only weakly, until a
 * GC drops it.
 */
private fun forgetSnackbars() {
    val manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
    val instance = manager.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
    listOf("currentSnackbar", "nextSnackbar").forEach { manager.getDeclaredField(it).apply { isAccessible = true }.set(instance, null) }
}

/** Starts the app from its launcher, through the interstitial, up to MainActivity */
fun launchApp(): MainActivity {
    forgetSnackbars()
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    idle()
    return follow(splash, MainActivity::class.java)
}

/** Taps the card of pack [index] on MainActivity's shuffled grid and opens the page it starts */
fun openPage(index: Int): PageActivity {
    val main = launchApp()
    val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
    (0 until grid.childCount).map { grid.getChildAt(it) }
        .single { it.findViewById<TextView>(R.id.textViewMod).text == main.getString(App.contentTitles[index]) }.performClick()
    return follow(main, PageActivity::class.java)
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.tap(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}
