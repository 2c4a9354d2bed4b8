// Stand-in for the rate prompt library's dialog (rating.dialog.core), which no registry serves: it
// asks the user to rate the app in the store or to mail its author, in the given colours and icon.
package rating.dialog.core

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

class RateDialog : DialogFragment() {
    class Builder(packageName: String, appName: String) {
        private val args = Bundle().apply {
            putString("package", packageName)
            putString("name", appName)
        }

        fun primaryColor(color: Int) = apply { args.putInt("primary", color) }
        fun primaryDarkColor(color: Int) = apply { args.putInt("primaryDark", color) }
        fun icon(icon: Int) = apply { args.putInt("icon", icon) }
        fun email(email: String) = apply { args.putString("email", email) }
        fun linkColor(color: Int) = apply { args.putInt("link", color) }
        fun build() = RateDialog().apply { arguments = args }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments!!
        val mail = TextView(activity).apply {
            text = args.getString("email")
            setTextColor(args.getInt("link"))
            setPadding(64, 32, 64, 0)
            setOnClickListener { open(Intent.ACTION_SENDTO, "mailto:" + args.getString("email")) }
        }
        val dialog = AlertDialog.Builder(activity)
            .setIcon(args.getInt("icon"))
            .setTitle(args.getString("name"))
            .setMessage("Do you like the app? Rate it in the store, or mail the author.")
            .setView(mail)
            .setPositiveButton("Rate") { _, _ ->
                RateTracker.done(activity)
                open(Intent.ACTION_VIEW, "market://details?id=" + args.getString("package"))
            }
            .setNeutralButton("Later", null)
            .setNegativeButton("No, thanks") { _, _ -> RateTracker.done(activity) }
            .create()
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(args.getInt("primary"))
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(args.getInt("primaryDark"))
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(args.getInt("primaryDark"))
        }
        return dialog
    }

    private fun open(action: String, uri: String) = runCatching { startActivity(Intent(action, Uri.parse(uri))) }
}
