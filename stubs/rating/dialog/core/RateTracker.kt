// Stand-in for the rate prompt library's tracker (rating.dialog.core), which no registry serves:
// it counts launches and keeps the first launch's time in SharedPreferences.
package rating.dialog.core

import android.content.Context
import java.util.concurrent.TimeUnit

object RateTracker {
    private const val LAUNCHES = "launches"
    private const val FIRST_LAUNCH = "first_launch"
    private const val DONE = "done"

    private fun prefs(context: Context) = context.getSharedPreferences("rate_tracker", Context.MODE_PRIVATE)

    fun onLaunch(context: Context) {
        val prefs = prefs(context)
        prefs.edit().putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1)
            .putLong(FIRST_LAUNCH, prefs.getLong(FIRST_LAUNCH, System.currentTimeMillis())).apply()
    }

    /** True once [days] days have passed since the first launch and [launches] were counted, until the user rated or declined */
    fun shouldShowRateDialog(context: Context, days: Int, launches: Int): Boolean {
        val prefs = prefs(context)
        val since = System.currentTimeMillis() - prefs.getLong(FIRST_LAUNCH, System.currentTimeMillis())
        return !prefs.getBoolean(DONE, false) && prefs.getInt(LAUNCHES, 0) >= launches &&
            since >= TimeUnit.DAYS.toMillis(days.toLong())
    }

    /** The user rated or declined: the dialog is not shown again */
    internal fun done(context: Context) = prefs(context).edit().putBoolean(DONE, true).apply()
}
