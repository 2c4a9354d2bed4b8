// Stand-in for the navigation drawer library's item type (see c.d.b.a_2)
package c.d.b.h.b

import android.graphics.drawable.Drawable

abstract class b_2 {
    var name = 0
    var icon: Drawable? = null
    var identifier = 0L
}
