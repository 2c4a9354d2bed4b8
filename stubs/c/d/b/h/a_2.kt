// Stand-in for the navigation drawer library's item (see c.d.b.a_2)
package c.d.b.h

import android.graphics.drawable.Drawable
import c.d.b.h.b.b_2

class a_2 : b_2() {
    /** The name's string resource */
    fun m(nameRes: Int) = apply { name = nameRes }

    fun j(icon: Drawable?) = apply { this.icon = icon }

    fun k(identifier: Long) = apply { this.identifier = identifier }
}
