/*
 * Shows the privacy policy string as the whole screen, in a TextView built in code; start opens it
 * from any Context.
 */
package org.galsanix.sirenhead

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class PrivacyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.privacy_policy)
            // These are raw pixels, not scaled by density.
            setPadding(48, 48, 48, 48)
        })
    }

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, PrivacyActivity::class.java))
    }
}
