/*
 * Represents a reduced width:height ratio as a cached, parcelable, comparable value. obtain
 * divides both sides by their greatest common divisor and reuses one instance per reduced pair
 * from a nested cache, so 1920x1080 and 16x9 both yield 16:9; unparceling also goes through
 * obtain. Equality compares the reduced sides, while ordering compares the float ratio.
 */
package com.talvetra.doki.media.utils

import android.os.Parcel
import android.os.Parcelable

import androidx.collection.SparseArrayCompat

class AspectRatio private constructor(
    private val width: Int,
    private val height: Int
) : Parcelable, Comparable<AspectRatio> {

    companion object Factory {
        /**
         * The outer level is called with the reduced width and each inner level with the reduced
         * height.
         */
        private val cache = SparseArrayCompat<SparseArrayCompat<AspectRatio>>(16)

        @JvmField
        val CREATOR = object : Parcelable.Creator<AspectRatio> {
            override fun createFromParcel(source: Parcel): AspectRatio {
                val width = source.readInt()
                val height = source.readInt()
                // Reads width then height, the same order writeToParcel writes them.
                return obtain(width, height)
            }

            override fun newArray(size: Int) = arrayOfNulls<AspectRatio>(size)
        }

        fun obtain(width: Int, height: Int): AspectRatio {
            // Example: 1920 and 1080 have gcd 120, giving w = 16 and h = 9.
            val gcd = gcd(width, height)
            val w = width / gcd
            val h = height / gcd
            return cache.a(w)?.let {
                val aspectRatio = it.a(h)
                if (aspectRatio != null) {
                    return@let aspectRatio
                } else {
                    val aspectRatio = AspectRatio(w, h)
                    it.b(h, aspectRatio)
                    return aspectRatio
                }
            } ?: run {
                val aspectRatio = AspectRatio(w, h)
                val h2 = SparseArrayCompat<AspectRatio>()
                h2.b(h, aspectRatio)
                cache.b(w, h2)
                return aspectRatio
            }
        }

        // 辗转相除
        private fun gcd(number1: Int, number2: Int): Int {
            // Euclid's algorithm: for 1920 and 1080 the remainders run 840, 240, 120, 0, so it
            // returns 120.
            var n1 = number1
            var n2 = number2
            while (n2 != 0) {
                val t = n1
                n1 = n2
                n2 = t % n1
            }
            return n1
        }
    }


    override fun compareTo(other: AspectRatio): Int {
        return compareRatio(other)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other == null -> false
            this === other -> true
            other is AspectRatio -> width == other.width && height == other.height
            else -> false
        }
    }

    override fun toString(): String {
        return "$width:$height"
    }

    fun getRatioValue() = width.toFloat() / height.toFloat()

    override fun hashCode(): Int {
        // Infix calls bind left to right, so this is height xor width rotated by 16 bits; 16:9
        // gives 1048576 xor 9 = 1048585.
        return height xor (width shl (Int.SIZE_BITS / 2) or (width ushr (Int.SIZE_BITS / 2)))
    }

    fun compareRatio(another: AspectRatio): Int {
        return if (this == another) {
            // 16:9 (about 1.78) against 4:3 (about 1.33) gives 1; equal reduced pairs give 0, and
            // anything else gives -1.
            0
        } else if (getRatioValue() - another.getRatioValue() > 0) {
            1
        } else {
            -1
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(width)
        dest.writeInt(height)
    }
}
