// Stand-in for the navigation drawer library's item type (see com.mikepenz.materialdrawer.Drawer)
package com.mikepenz.materialdrawer.model.interfaces

import android.graphics.drawable.Drawable

interface IDrawerItem {
    val name: Int
    val icon: Drawable?
    val identifier: Long
}
