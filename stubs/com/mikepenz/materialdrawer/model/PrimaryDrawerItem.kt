// Stand-in for the navigation drawer library's item (see com.mikepenz.materialdrawer.Drawer)
package com.mikepenz.materialdrawer.model

import android.graphics.drawable.Drawable
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

class PrimaryDrawerItem : IDrawerItem {
    override var name = 0
    override var icon: Drawable? = null
    override var identifier = 0L

    /** The name's string resource */
    fun withName(nameRes: Int) = apply { name = nameRes }

    fun withIcon(icon: Drawable?) = apply { this.icon = icon }

    fun withIdentifier(identifier: Long) = apply { this.identifier = identifier }
}
