/*
 * Shows one step of a three-step install page for the content item chosen by pageIndex, and on the
 * last step puts that item's file on external storage. The host activity implements
 * NextStepCallback: steps 0 and 1 only hand step + 1 back to it, while step 2 asks for
 * write-storage permission where needed and then runs installOrDownload. That method copies a
 * bundled asset from "mod/" when one exists, and otherwise enqueues a DownloadManager request and
 * registers downloadCompleteReceiver. The receiver unregisters itself, checks the download's
 * status, then shows a success snackbar (and maybe a rate dialog) or an error snackbar.
 */
package org.galsanix.sirenhead

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.IntRange
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar

import rating.dialog.core.RateDialog
import rating.dialog.core.RateTracker

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Built through newInstance, which stores "step" and "index" in the arguments; onCreate reads both
 * back and falls back to 0 for a missing key.
 */
class InstallStepFragment : Fragment(R.layout.fragment_page) {
    /**
     * Expected to be 0 to 2; it picks the step text and decides whether the button advances or
     * installs.
     */
    private var step : Int = 0
    /**
     * Used as one index into App.contentTitles, contentImages, contentFiles and contentUris, so it
     * must be in range for all four.
     */
    private var pageIndex : Int = 0

    /**
     * Set in onAttach by casting the context, so a host that does not implement NextStepCallback
     * fails there with ClassCastException.
     */
    private lateinit var nextStepCallBack: NextStepCallback

    private lateinit var rootView: View

    /**
     * Both are set in enqueueDownload and read by downloadCompleteReceiver; only one pending id is
     * kept, so a later enqueue replaces it.
     */
    private lateinit var downloader: DownloadManager
    private var downloadId = 0L

    interface NextStepCallback {
        fun onNextStep(step: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        nextStepCallBack = context as NextStepCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance and its fields across configuration changes instead of rebuilding
        // it.
        retainInstance = true
        // requireArguments throws when no arguments were set; newInstance always sets them.
        pageIndex = requireArguments().getInt("index", 0)
        step = requireArguments().getInt("step", 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view
        // For example, step 1 maps to R.string.step_two through getStepTitleRes.
        view.findViewById<TextView>(R.id.contentTextView).text = getString(getStepTitleRes(step))
        view.findViewById<TextView>(R.id.titleTextView).text = getString(App.contentTitles[pageIndex])
        view.findViewById<ImageView>(R.id.contentImageView).setImageResource(App.contentImages[pageIndex])
        val adView: AdView = view.findViewById(R.id.adView)
        adView.loadAd(AdHelpers.getAdRequest(activity as Context))
        view.findViewById<AppCompatButton>(R.id.nextButton).setOnClickListener {
            // Steps 0 and 1 never install; step 1, for example, reports step 2 to the host.
            if (step < 2) {
                nextStepCallBack.onNextStep(step + 1)
            } else {
                // The runtime check runs only on API 23 and up; on older versions
                // installOrDownload is called straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // The answer comes back in onRequestPermissionsResult under
                    // REQUEST_WRITE_STORAGE.
                    requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_WRITE_STORAGE)
                } else {
                    installOrDownload()
                }
            }
        }
        if (step == 2) {
            view.findViewById<AppCompatButton>(R.id.nextButton).setText(R.string.button_install)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_WRITE_STORAGE -> {
                // An empty grantResults array, as when the request is cancelled, is handled like a
                // denial and only shows a toast.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installOrDownload()
                } else {
                    toast(R.string.permission_needed)
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    @StringRes
    private fun getStepTitleRes(@IntRange(from = 0, to = 2)step: Int): Int {
        return when (step) {
            1 -> R.string.step_two
            2 -> R.string.step_three
            else -> R.string.step_one
        }
    }

    private fun installOrDownload() {
        var dir = Environment.getExternalStorageDirectory()
        // When that app's obb folder exists, the copy goes into a "mods" folder inside it;
        // otherwise the public Downloads folder is used. The result is kept in the companion field
        // so the open-folder action can read it later.
        destinationDirectory = if (File(dir.toString() + "/Android/obb/com.mojang.minecraftpe").exists()) {
            dir.toString() + "/Android/obb/com.mojang.minecraftpe/mods"
        } else {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            dir.absolutePath
        }
        // A bundled asset always wins; the network download is used only when the assets have no
        // file of that name.
        if (hasModAsset(App.contentFiles[pageIndex])) {
            // A null result means the copy threw; the indefinite snackbar stays until it is
            // dismissed and no success message follows.
            if (copyModFromAssets(destinationDirectory, App.contentFiles[pageIndex]) == null) {
                Snackbar.make(rootView, R.string.error_download, Snackbar.LENGTH_INDEFINITE).show()
                return
            }
            val snackbar: Snackbar = Snackbar.make(rootView, R.string.download_complete,
                    Snackbar.LENGTH_LONG)
            snackbar.setAction(R.string.open_folder, object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        val uri = Uri.parse(destinationDirectory)
                        // The MIME type depends on the API level: a directory document type from
                        // API 19, a generic one below. A missing handler activity lands in the
                        // catch and only shows a toast.
                        intent.setDataAndType(uri, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) "vnd.android.document/directory" else "application/*")
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivity(intent)
                    } catch (e: Exception) {
                        toast(R.string.error_open_folder, Toast.LENGTH_LONG)
                        Log.e(javaClass.simpleName, "Can not open folder", e)
                    }
                }
            })
            snackbar.show()
        } else {
            enqueueDownload(App.contentUris[pageIndex])
        }
    }

    private fun hasModAsset(assetName: String): Boolean {
        return try {
            // Only an exact name match among the entries directly under "mod/" counts; with no
            // activity the result is false.
            activity?.assets?.list("mod/")?.contains(assetName) ?: false
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Creates the target directories, then copies assets "mod/fileName" to path/fileName in
     * 1024-byte chunks and returns the written file.
     */
    private fun copyModFromAssets(path: String, fileName: String): File? {
        val am = activity?.assets
        var input: InputStream? = null
        var out: FileOutputStream? = null
        try {
            input = am?.open("mod/$fileName")
            // The mkdirs result is not checked; if the folder is still missing, FileOutputStream
            // throws and the method returns null.
            File(path).mkdirs()
            val file = File(path, fileName)
            out = FileOutputStream(file)
            val buffer = ByteArray(1024)
            var iRead: Int
            do {
                iRead = input?.read(buffer, 0, 1024) ?: 0
                // read() returns -1 at the end of the stream
                if (iRead > 0) {
                    out.write(buffer, 0, iRead)
                }
            } while (iRead > 0)
            input?.close()
            out.flush()
            out.close()
            return file
        } catch (e: Exception) {
            Log.e(InstallStepFragment::class.java.simpleName, "Error of file copy", e)
            // Any failure is logged and reported as null instead of thrown.
            return null
        } finally {
            // Runs on the failure path too, so streams opened before an exception are still
            // closed.
            input?.close()
            out?.close()
        }
    }

    private fun enqueueDownload(uriString: String) {
        Toast.makeText(requireActivity(), R.string.download_begin, Toast.LENGTH_SHORT).show()
        val fileName: String =
            try {
                val index = uriString.lastIndexOf('/') + 1
                uriString.substring(index)
            } catch (e: Exception) {
                Log.e(InstallStepFragment::class.java.simpleName, "Parse error")
                "file.mcaddon"
            }
        downloader = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(uriString))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                .setTitle("")
        // The id is what the receiver later uses to query the status and to resolve the downloaded
        // file's URI.
        downloadId = downloader.enqueue(request)
        // Registered only after the request is enqueued; the receiver unregisters itself on its
        // first broadcast, so each enqueue is matched by one registration.
        activity?.registerReceiver(downloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    /**
     * Declared inside the class, so it can only be called here; it uses the fragment's current
     * activity as the toast context.
     */
    fun Fragment.toast(@StringRes stringRes: Int, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(activity, stringRes, duration).show()
    }

    private val downloadCompleteReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            activity?.unregisterReceiver(this)
            // The broadcast also comes for a failed download, so its status picks the branch.
            val failed = downloader.query(DownloadManager.Query().setFilterById(downloadId)).use {
                // The result is true only when a row is found and its status is STATUS_FAILED; a
                // missing row counts as not failed.
                it.moveToFirst() && it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED
            }
            if (action != null && action == DownloadManager.ACTION_DOWNLOAD_COMPLETE && !failed) {
                val snackbar: Snackbar = Snackbar.make(rootView, R.string.download_complete,
                        Snackbar.LENGTH_LONG)
                snackbar.setAction(R.string.open_folder) {
                    try {
                        val uri = downloader.getUriForDownloadedFile(downloadId)
                        val viewIntent = Intent(Intent.ACTION_VIEW)
                        viewIntent.setDataAndType(uri, "application/*")
                        startActivity(viewIntent)
                    } catch (e: Exception) {
                        toast(R.string.error_open_folder, Toast.LENGTH_LONG)
                        Log.e(javaClass.simpleName, "Can not open folder", e)
                    }
                }
                snackbar.show()
                // The broadcast can arrive after the fragment has left its activity; in that case
                // the rate dialog steps are skipped.
                if (activity != null){
                    // RateTracker records this completion first and then decides whether the
                    // dialog is due.
                    RateTracker.onLaunch(requireActivity())
                    if (RateTracker.shouldShowRateDialog(requireActivity(), 0, 1)) {
                        RateDialog.Builder(requireActivity().packageName,
                                getString(R.string.app_name)).apply {
                            primaryColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
                            primaryDarkColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
                            icon(R.mipmap.ic_launcher)
                            email(getString(R.string.author_email))
                            linkColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
                        }.build().show(requireActivity().fragmentManager, "plain-dialog")
                    }
                }
            } else {
                // A separate query reads the failure reason from the first row of this download.
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                val cursor = downloader.query(query)
                cursor.moveToFirst()
                val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                // Only the listed error reasons show a snackbar; any other reason falls through
                // and shows nothing.
                when (reason) {
                    DownloadManager.ERROR_UNKNOWN,
                    DownloadManager.ERROR_FILE_ERROR,
                    DownloadManager.ERROR_UNHANDLED_HTTP_CODE,
                    DownloadManager.ERROR_HTTP_DATA_ERROR,
                    DownloadManager.ERROR_TOO_MANY_REDIRECTS,
                    DownloadManager.ERROR_CANNOT_RESUME ->
                        Snackbar.make(rootView, R.string.error_download,
                                Snackbar.LENGTH_INDEFINITE).apply {
                            show()
                        }
                }
            }
        }
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult; any other request code goes to the superclass.
         */
        private const val REQUEST_WRITE_STORAGE = 12

        /**
         * Shared by all instances. It is assigned in installOrDownload before the open-folder
         * action can read it.
         */
        private lateinit var destinationDirectory: String

        /**
         * Packs step and index under the same keys that onCreate reads.
         */
        fun newInstance(step: Int,
                        index: Int): InstallStepFragment {
            val args = Bundle()
            args.putInt("step", step)
            args.putInt("index", index)
            val fragment = InstallStepFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
