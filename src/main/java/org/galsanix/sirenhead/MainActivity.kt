/*
 * Hosts the mod list screen and a navigation drawer, and offers a helper that runs an interstitial
 * ad before going to this activity. On creation the activity puts a ModListFragment into its
 * container if none is there, then builds a drawer on the toolbar with two items, for rating the
 * app and for privacy. The companion's helper loads an ad and attaches an InterstitialListener.
 * Each outcome of that listener starts MainActivity and finishes the calling activity: the ad is
 * closed, fails to load, or loads while the caller is not resumed.
 */
package org.galsanix.sirenhead

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

class MainActivity : AppCompatActivity(R.layout.activity_main) {
    /**
     * Null until onCreate finishes building the drawer, so onBackPressed checks it before use.
     */
    private var drawer: Drawer.Result? = null

    private fun openPlayStore() {
        val appPackageName = applicationContext.packageName
        // The market scheme needs an app that handles it; if none does, startActivity throws and
        // the catch below reports it.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: Exception) {
            Toast.makeText(this, R.string.error_play_market, Toast.LENGTH_SHORT).show()
            // localizedMessage may be null, so "Error" is logged in its place.
            Log.e(MainActivity::class.java.simpleName, anfe.localizedMessage ?: "Error")
        }
    }

    companion object AdLauncher
    {
        /**
         * Loads an interstitial ad and shows it once loaded; after it is closed or fails to load,
         * MainActivity is started and the given activity finished
         */
        fun showInterstitial(activity: FragmentActivity, finishCurrent: Boolean = true) {
            // A fresh ad object on each call, so nothing carries over between calls.
            val interstitialAd = InterstitialAd(activity)
            interstitialAd.adUnitId = activity.getString(R.string.ad_mob_inter)
            interstitialAd.loadAd(AdHelpers.getAdRequest(activity))
            interstitialAd.adListener = InterstitialListener(interstitialAd, activity)
        }

        class InterstitialListener(private val ad: InterstitialAd, private val activity: FragmentActivity) : AdListener()
        {
            override fun onAdClosed()
            {
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
            override fun onAdFailedToLoad(errorCode: Int)
            {
                super.onAdFailedToLoad(errorCode)
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
            override fun onAdLoaded()
            {
                // Showing the ad only when the caller is at least RESUMED avoids showing it over a
                // screen the user has left; in that case the helper moves straight on to
                // MainActivity.
                if (ad.isLoaded() && activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                    ad.show()
                else
                {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    activity.finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        //actual creation
        super.onCreate(savedInstanceState)

        //set base iFragment
        if (supportFragmentManager.findFragmentById(R.id.main_fragment_container) == null)
        {
            // The check above keeps a fragment restored after recreation from getting a second
            // copy on top.
            supportFragmentManager.beginTransaction().apply {
                add(R.id.main_fragment_container, ModListFragment())
                commit()
            }
        }

        //drawer toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The home-as-up button serves as the drawer toggle that withActionBarDrawerToggle sets up
        // below.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Create the drawer builder
        val builder = Drawer()
        builder.withActivity(this)
        builder.withToolbar(toolbar)
        builder.withActionBarDrawerToggle(true)
        builder.withHeader(R.layout.drawer_header)

        // Both slots are filled below; an unfilled slot would reach builder.addDrawerItems as null.
        val drawerItems = arrayOfNulls<IDrawerItem>(2)
        drawerItems[0] = PrimaryDrawerItem().apply()
        {
            withName(R.string.drawer_rate_us)
            withIcon(ContextCompat.getDrawable(this@MainActivity, R.drawable.drawer_play_market))
            withIdentifier(1)
        }
        drawerItems[1] = PrimaryDrawerItem().apply()
        {
            withName(R.string.drawer_privacy)
            withIcon(ContextCompat.getDrawable(this@MainActivity, R.drawable.drawer_privacy))
            withIdentifier(2)
        }
        builder.addDrawerItems(*drawerItems)

        //hiding the soft keyboard on drawer events
        builder.withOnDrawerListener(object : Drawer.OnDrawerListener
        {
            override fun onDrawerClosed(drawerView: View) { }

            override fun onDrawerOpened(drawerView: View)
            {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus may be null when no view has focus, and then a null token is
                // passed.
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            }
        })

        //listening for items select
        builder.withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener
        {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long, drawerItem: IDrawerItem?)
            {
                // The branch is chosen by the click position; the identifiers set on the items are
                // not read here, and any other position does nothing.
                when (position)
                {
                    1 -> openPlayStore()
                    2 -> PrivacyActivity.start(this@MainActivity)
                }
            }
        })

        //new navigation drawer
        drawer = builder.build()
    }

    override fun onBackPressed() {
        // Back first closes an open drawer, and only leaves the activity when the drawer is closed
        // or not yet built.
        if (drawer != null && drawer!!.isDrawerOpen())
            drawer!!.closeDrawer()
        else super.onBackPressed()
    }
}
