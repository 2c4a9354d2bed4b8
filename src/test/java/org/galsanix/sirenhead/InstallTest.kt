/*
 * Follows a pack's page from step one to the Install tap and checks where the pack file lands and
 * what the user is told. Each test reaches a fresh PageActivity through openPage, grants or
 * withholds WRITE_EXTERNAL_STORAGE first, and runs the main looper with idle. Pack 0 is copied
 * from the app's assets, to Downloads or to the game's mods folder when the game's obb folder
 * exists; pack 2 is queued with DownloadManager, whose completion the test marks and broadcasts
 * itself.
 */
package org.galsanix.sirenhead

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.widget.TextView
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class InstallTest {
    private val app = RuntimeEnvironment.getApplication()
    private val external = Environment.getExternalStorageDirectory()
    private val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    /**
     * Two taps reach steps two and three; the third taps Install on the last step.
     */
    private fun PageActivity.install() = repeat(3) { tap(R.id.nextButton) }

    /**
     * Null when no snackbar is shown.
     */
    private fun PageActivity.snackbar() = window.decorView.findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString()

    @Test
    fun nextStepsThroughThePagesToInstall() {
        val page = openPage(1)
        assertEquals(page.getString(App.contentTitles[1]), page.text(R.id.titleTextView))
        assertEquals(page.getString(R.string.step_one), page.text(R.id.contentTextView))
        page.tap(R.id.nextButton)
        assertEquals(page.getString(R.string.step_two), page.text(R.id.contentTextView))
        page.tap(R.id.nextButton)
        assertEquals(page.getString(R.string.step_three), page.text(R.id.contentTextView))
        assertEquals(page.getString(R.string.button_install), page.text(R.id.nextButton))
        // Back pops the last step change; idle lets the pop run before the text is read.
        page.onBackPressed()
        idle()
        assertEquals(page.getString(R.string.step_two), page.text(R.id.contentTextView))
    }

    @Test
    fun bundledPackIsCopiedToDownloadsAndTheSnackbarOpensTheFolder() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val page = openPage(0)
        page.install()
        val copied = File(downloads, App.contentFiles[0])
        // The copy must match the bundled asset byte for byte.
        assertEquals(page.assets.open("mod/" + App.contentFiles[0]).readBytes().toList(), copied.readBytes().toList())
        assertEquals(page.getString(R.string.download_complete), page.snackbar())

        page.tap(MaterialR.id.snackbar_action)
        val open = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // For a copied pack, the action views the folder by its plain path.
        assertEquals(downloads.absolutePath, open.data.toString())
    }

    @Test
    fun withTheGamesFolderThePackGoesToItsModsFolder() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        File(external, "Android/obb/com.mojang.minecraftpe").mkdirs()
        val page = openPage(0)
        page.install()
        assertTrue(File(external, "Android/obb/com.mojang.minecraftpe/mods/" + App.contentFiles[0]).isFile)
        assertFalse(File(downloads, App.contentFiles[0]).exists())

        // No activity resolves the folder view here, so the action falls back to the error toast.
        shadowOf(app).checkActivities(true)
        page.tap(MaterialR.id.snackbar_action)
        assertEquals(page.getString(R.string.error_open_folder), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun packNotBundledIsDownloadedIntoDownloads() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val page = openPage(2)
        page.install()
        assertEquals(page.getString(R.string.download_begin), ShadowToast.getTextOfLatestToast())
        val downloader = shadowOf(page.getSystemService(DownloadManager::class.java))
        val request = shadowOf(downloader.getRequest(0))
        assertEquals(App.contentUris[2], request.uri.toString())
        // The request saves into the public Downloads folder under the pack's own file name.
        assertTrue(request.destination.toString().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/siren_head_skins.mcpack"))

        // Robolectric never completes a request by itself, so the test sets the status and sends
        // the broadcast the page receives.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        page.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        idle()
        assertEquals(page.getString(R.string.download_complete), page.snackbar())
        page.tap(MaterialR.id.snackbar_action)
        val open = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // A downloaded pack is opened by its downloads content URI with a generic application
        // type, not by its folder path.
        assertEquals("application/*", open.type)
        assertTrue(open.dataString!!.startsWith("content://downloads/"))

        // With resolving now enforced, a second install queues request 1, and its snackbar action
        // can only show the error toast.
        shadowOf(app).checkActivities(true)
        page.tap(R.id.nextButton)
        shadowOf(downloader.getRequest(1)).status = DownloadManager.STATUS_SUCCESSFUL
        page.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        idle()
        page.tap(MaterialR.id.snackbar_action)
        assertEquals(page.getString(R.string.error_open_folder), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedCopyOrDownloadIsNotReportedAsComplete() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        File(external, "Android/obb/com.mojang.minecraftpe").mkdirs()
        // A plain file named mods stands where the mods folder would go, so the copy fails and the
        // snackbar reports the error.
        File(external, "Android/obb/com.mojang.minecraftpe/mods").createNewFile()
        val bundled = openPage(0)
        bundled.install()
        assertEquals(bundled.getString(R.string.error_download), bundled.snackbar())

        val page = openPage(2)
        page.install()
        // A failed download shows neither the completion snackbar nor the rating dialog.
        shadowOf(shadowOf(page.getSystemService(DownloadManager::class.java)).getRequest(0)).status = DownloadManager.STATUS_FAILED
        page.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        idle()
        assertNull(page.snackbar())
        assertNull(page.fragmentManager.findFragmentByTag("plain-dialog"))
    }

    @Test
    fun storagePermissionIsAskedForAndDenialInstallsNothing() {
        val page = openPage(0)
        page.install()
        // Without the permission, install asks for it instead of writing.
        val asked = shadowOf(page).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        // A denial is answered with a toast and no file.
        assertEquals(page.getString(R.string.permission_needed), ShadowToast.getTextOfLatestToast())
        assertFalse(File(downloads, App.contentFiles[0]).exists())

        // A denial is not remembered: a new page asks again, and a grant then installs the pack.
        val second = openPage(0)
        second.install()
        val again = shadowOf(second).lastRequestedPermission
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        second.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(File(downloads, App.contentFiles[0]).isFile)
    }

    @Test
    fun completedDownloadPromptsForARatingOnce() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val page = openPage(1)
        page.install()
        // A completion broadcast after install brings up the rating dialog, with the author's
        // address as a link.
        page.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val mail = ArrayList<View>()
        dialog.window!!.decorView.findViewsWithText(mail, page.getString(R.string.author_email), View.FIND_VIEWS_WITH_TEXT)
        mail.single().performClick()
        assertEquals("mailto:" + page.getString(R.string.author_email), shadowOf(page).nextStartedActivity.dataString)
        // Rate marks the tracker done and opens the store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=" + page.packageName, shadowOf(page).nextStartedActivity.dataString)

        // After rating, a later completion brings no dialog.
        page.tap(R.id.nextButton)
        page.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        idle()
        assertNull(page.fragmentManager.findFragmentByTag("plain-dialog"))
    }
}
