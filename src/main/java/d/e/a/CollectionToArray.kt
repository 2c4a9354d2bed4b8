package d.e.a

private val EMPTY : Array<Any?> = arrayOfNulls<Any>(0)

/**
 * Copies the elements into a new array sized by the collection, growing or trimming it
 * when the iterator yields more or fewer elements than the reported size
 */
fun Collection<*>.toArray(): Array<Any?> {
    val size = size
    if (size == 0) {
        // An empty collection returns the shared zero-length array instead of allocating a new
        // one.
        return EMPTY
    }
    val it = iterator()
    // The iterator can yield fewer elements than the reported size, so an empty iteration is
    // checked on its own.
    if (!it.hasNext()) {
        return EMPTY
    }
    var result = arrayOfNulls<Any>(size)
    var index = 0
    while (true) {
        result[index++] = it.next()
        if (index >= result.size) {
            if (!it.hasNext()) {
                break
            }
            // Grows by about half: index 10 gives 31 >>> 1 = 15. Once 3 * index wraps past 32
            // unsigned bits the result is not above index, and the capped branches take over.
            val newSize = (3 * index + 1).ushr(1)
            if (newSize > index) {
                result = result.copyOf(newSize)
            } else if (index < Int.MAX_VALUE - 2) {
                result = result.copyOf(Int.MAX_VALUE - 2)
            } else {
                throw OutOfMemoryError()
            }
        } else if (!it.hasNext()) {
            // Trims when the iterator ended before the reported size.
            result = result.copyOf(index)
            break
        }
    }
    return result
}

/**
 * Fills the given array when it is large enough (marking the end with a null),
 * otherwise a new array of the same component type
 */
fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    val size = size;
    var a = array;
    
    if (size == 0) {
        if (a.size > 0)
            // The first slot is nulled so a caller can see where the contents end.
            a[0] = null
    } else {
        val it = iterator()
        if (!it.hasNext()) {
            if (a.size > 0)
                a[0] = null
        } else {
            // A new array keeps the argument's runtime component type.
            var r = when {
                size <= a.size -> { a }
                else -> java.lang.reflect.Array.newInstance(a.javaClass.componentType, size) as Array<Any?>
            }
            var index = 0
            while (true) {
                r[index++] = it.next()
                if (index >= r.size) {
                    if (!it.hasNext()) {
                        a = r
                        break
                    }
                    val newSize = (3 * index + 1).ushr(1)
                    if (newSize > index)
                        r = r.copyOf(newSize)
                    else if (index < Int.MAX_VALUE - 2)
                        r = r.copyOf(Int.MAX_VALUE - 2)
                    else
                        throw OutOfMemoryError()
                } else if (!it.hasNext()) {
                    // index is below r.size here, so the slot after the last element exists.
                    if (r == a) {
                        a.set(index, null)
                    } else {
                        a = r.copyOf(index)
                    }
                    break
                }
            }
        }
    }

    return a
}
