// Stand-in for the navigation drawer library's builder (MaterialDrawer 3), under the names the app
// calls: the library needs the pre-androidx support library, which is not served, and cannot take an
// androidx Toolbar.
// Built on androidx's DrawerLayout and ActionBarDrawerToggle, with a ListView whose header is
// position 0 and whose items follow from position 1.
package com.mikepenz.materialdrawer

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
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

class Drawer {
    private lateinit var activity: Activity
    private var toolbar: Toolbar? = null
    private var actionBarDrawerToggle = false
    private var headerRes = 0
    private var items = listOf<IDrawerItem>()
    private var drawerListener: OnDrawerListener? = null
    private var itemClickListener: OnDrawerItemClickListener? = null

    interface OnDrawerListener {
        fun onDrawerOpened(drawerView: View)
        fun onDrawerClosed(drawerView: View)
    }

    interface OnDrawerItemClickListener {
        fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long, drawerItem: IDrawerItem?)
    }

    /** The built drawer */
    class Result(private val layout: DrawerLayout) {
        /**
         * Only the start-side drawer is checked and closed, and these two calls are all this
         * stub's Result offers; the library's Result has many more methods.
         */
        fun isDrawerOpen() = layout.isDrawerOpen(GravityCompat.START)
        fun closeDrawer() = layout.closeDrawer(GravityCompat.START)
    }

    fun withActivity(activity: Activity) = apply { this.activity = activity }
    fun withToolbar(toolbar: Toolbar) = apply { this.toolbar = toolbar }
    fun withActionBarDrawerToggle(toggle: Boolean) = apply { actionBarDrawerToggle = toggle }
    fun withHeader(headerLayout: Int) = apply { headerRes = headerLayout }
    /**
     * Each call replaces the items given before and silently drops null entries, while the
     * library's addDrawerItems appends to the items already added.
     */
    fun addDrawerItems(vararg drawerItems: IDrawerItem?) = apply { items = drawerItems.filterNotNull() }
    fun withOnDrawerListener(listener: OnDrawerListener) = apply { drawerListener = listener }
    fun withOnDrawerItemClickListener(listener: OnDrawerItemClickListener) = apply { itemClickListener = listener }

    /** Moves the activity's content into a DrawerLayout beside the item list */
    fun build(): Result {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val main = content.getChildAt(0)
        content.removeView(main)
        val layout = DrawerLayout(activity)
        layout.addView(main)
        val list = ListView(activity)
        list.setBackgroundColor(Color.WHITE)
        list.addHeaderView(LayoutInflater.from(activity).inflate(headerRes, list, false), null, false)
        list.adapter = object : ArrayAdapter<IDrawerItem>(activity, android.R.layout.simple_list_item_1, items) {
            override fun getItemId(position: Int) = getItem(position)!!.identifier

            override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
                (super.getView(position, convertView, parent) as TextView).apply {
                    setText(getItem(position)!!.name)
                    setCompoundDrawablesWithIntrinsicBounds(getItem(position)!!.icon, null, null, null)
                    compoundDrawablePadding = 32
                }
        }
        list.setOnItemClickListener { parent, view, position, id ->
            itemClickListener?.onItemClick(parent, view, position, id, parent.getItemAtPosition(position) as IDrawerItem?)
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
            override fun onDrawerOpened(drawerView: View) { drawerListener?.onDrawerOpened(drawerView) }
            override fun onDrawerClosed(drawerView: View) { drawerListener?.onDrawerClosed(drawerView) }
        })
        return Result(layout)
    }
}
