package org.galsanix.sirenhead

/**
 * The packs the app offers: entry N of each list belongs to page N. A file that stands under
 * assets/mod/ is copied from there; the others are downloaded from their address.
 */
object App {
    val contentTitles = listOf(R.string.pack_siren_head, R.string.pack_forest, R.string.pack_skins)
    val contentImages = listOf(R.drawable.mod_1, R.drawable.mod_2, R.drawable.mod_3)
    val contentFiles = listOf("siren_head.mcaddon", "siren_head_forest.mcaddon", "siren_head_skins.mcpack")
    val contentUris = contentFiles.map { "https://example.com/mods/$it" }

    fun modPages() = contentFiles

    fun modImages() = contentImages

    fun modNames() = contentTitles
}
