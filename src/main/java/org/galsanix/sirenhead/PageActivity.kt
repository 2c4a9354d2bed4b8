/*
 * Hosts the install steps of the pack whose index start puts in the intent. onCreate adds step 0,
 * and each onNextStep replaces the shown step and records the change on the back stack, so back
 * returns one step.
 */
package org.galsanix.sirenhead

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Shows the install steps of one pack; back returns to the step before */
class PageActivity : AppCompatActivity(), InstallStepFragment.NextStepCallback {
    /**
     * Read from the intent on every use; without the extra it is pack 0.
     */
    private val index get() = intent.getIntExtra(EXTRA_INDEX, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the shown step, so step 0 is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, InstallStepFragment.newInstance(0, index)).commit()
        }
    }

    override fun onNextStep(step: Int) {
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, InstallStepFragment.newInstance(step, index))
            .addToBackStack(null).commit()
    }

    companion object {
        private const val EXTRA_INDEX = "index"

        fun start(context: Context, index: Int) =
            context.startActivity(Intent(context, PageActivity::class.java).putExtra(EXTRA_INDEX, index))
    }
}
