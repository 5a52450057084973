/*
 * Iterates the values of a SparseArray in index order.
 */
package androidx.core.sparsearray

import android.util.SparseArray

public fun <T> SparseArray<T>.valueIterator(): Iterator<T> = object : Iterator<T> {
    private var index = 0

    override fun hasNext() = index < size()
    override fun next() = valueAt(index++)
}
