/*
 * Groups a name, an image resource id and an index as one value.
 */
package org.galsanix.sirenhead

data class ModItem(val name: String, val imageRes: Int, val index: Int)
