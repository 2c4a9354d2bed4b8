/*
 * Checks that toArray follows the iterator rather than the reported size, and that the
 * array-taking form fills a large enough array or makes one of its component type.
 */
package d.e.a

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class CollectionToArrayTest {
    private val abc: Collection<String> = listOf("a", "b", "c")

    /** Reports [size] elements and iterates over [items] */
    private fun lying(size: Int, vararg items: String) = object : AbstractCollection<String>() {
        override val size = size
        override fun iterator() = items.iterator()
    }

    @Test
    fun toArrayCopiesTheElements() {
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), abc.toArray())
        assertEquals(0, emptyList<String>().toArray().size)
        // Size 2 with three items still gives all three; size 3 with one item gives just one.
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), lying(2, "a", "b", "c").toArray())
        assertArrayEquals(arrayOf<Any?>("a"), lying(3, "a").toArray())
    }

    @Test
    fun toArrayWithAnArrayFillsItOrMakesOneOfItsType() {
        val large = arrayOf<Any?>("x", "x", "x", "x", "x")
        assertSame(large, abc.toArray(large))
        // Filled in place: the slot right after the third element becomes null, and the fifth
        // keeps its x.
        assertArrayEquals(arrayOf<Any?>("a", "b", "c", null, "x"), large)

        val small = arrayOfNulls<String>(1) as Array<Any?>
        val made = abc.toArray(small)
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), made)
        assertEquals(String::class.java, made.javaClass.componentType)
        // Reported size 3 exceeds the one slot, so a new array is made, then cut to the two items
        // iterated.
        assertArrayEquals(arrayOf<Any?>("a", "b"), lying(3, "a", "b").toArray(small))
    }
}
