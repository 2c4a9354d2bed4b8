// Stand-in for the navigation drawer library's builder, under the names the app calls: the library
// needs the pre-androidx support library, which is not served, and cannot take an androidx Toolbar.
// Built on androidx's DrawerLayout and ActionBarDrawerToggle, with a ListView whose header is
// position 0 and whose items follow from position 1.
package c.d.b

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import c.d.b.h.b.b_2

class a_2 {
    private lateinit var activity: Activity
    private var toolbar: Toolbar? = null
    private var actionBarDrawerToggle = false
    private var headerRes = 0
    private var items = listOf<b_2>()
    private var drawerListener: i? = null
    private var itemClickListener: f? = null

    /** Drawer events: a when the drawer has opened, b when it has closed */
    interface i {
        fun a(drawerView: View)
        fun b(drawerView: View)
    }

    interface f {
        fun a(parent: AdapterView<*>?, view: View?, position: Int, id: Long, drawerItem: b_2?)
    }

    /** The built drawer: b whether it is open, a to close it */
    class j(private val layout: DrawerLayout) {
        fun b() = layout.isDrawerOpen(GravityCompat.START)
        fun a() = layout.closeDrawer(GravityCompat.START)
    }

    fun h(activity: Activity) = apply { this.activity = activity }
    fun m(toolbar: Toolbar) = apply { this.toolbar = toolbar }
    fun g(toggle: Boolean) = apply { actionBarDrawerToggle = toggle }
    fun j(headerLayout: Int) = apply { headerRes = headerLayout }
    fun b(vararg drawerItems: b_2?) = apply { items = drawerItems.filterNotNull() }
    fun l(listener: i) = apply { drawerListener = listener }
    fun k(listener: f) = apply { itemClickListener = listener }

    /** Moves the activity's content into a DrawerLayout beside the item list */
    fun c(): j {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val main = content.getChildAt(0)
        content.removeView(main)
        val layout = DrawerLayout(activity)
        layout.addView(main)
        val list = ListView(activity)
        list.setBackgroundColor(Color.WHITE)
        list.addHeaderView(LayoutInflater.from(activity).inflate(headerRes, list, false), null, false)
        list.adapter = object : ArrayAdapter<b_2>(activity, android.R.layout.simple_list_item_1, items) {
            override fun getItemId(position: Int) = getItem(position)!!.identifier

            override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
                (super.getView(position, convertView, parent) as TextView).apply {
                    setText(getItem(position)!!.name)
                    setCompoundDrawablesWithIntrinsicBounds(getItem(position)!!.icon, null, null, null)
                    compoundDrawablePadding = 32
                }
        }
        list.setOnItemClickListener { parent, view, position, id ->
            itemClickListener?.a(parent, view, position, id, parent.getItemAtPosition(position) as b_2?)
            layout.closeDrawer(GravityCompat.START)
        }
        val width = (280 * activity.resources.displayMetrics.density).toInt()
        layout.addView(list, DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START))
        content.addView(layout)
        if (actionBarDrawerToggle) {
            val toggle = ActionBarDrawerToggle(activity, layout, toolbar, 0, 0)
            layout.addDrawerListener(toggle)
            toggle.syncState()
        }
        layout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) { drawerListener?.a(drawerView) }
            override fun onDrawerClosed(drawerView: View) { drawerListener?.b(drawerView) }
        })
        return j(layout)
    }
}
