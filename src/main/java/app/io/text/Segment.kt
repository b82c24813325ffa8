/*
 * Finds which segment of an okio SegmentedByteString holds a byte position. It binary-searches the
 * string's internal directory of cumulative segment ends, which the suppression makes readable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // reads okio internals

package app.io.text

import okio.SegmentedByteString

/**
 * Searches [fromIndex, toIndex); a miss returns -(insertion point) - 1.
 */
internal fun IntArray.binarySearchInts(value: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1
    while (low <= high) {
        // ushr keeps the midpoint non-negative even if low + high overflows.
        val mid = (low + high).ushr(1)
        val midVal = this[mid]
        if (midVal < value) {
            low = mid + 1
            continue
        } else if (midVal > value) {
            high = mid - 1
            continue
        } else {
            return mid
        }
    }
    return -low - 1
}

internal fun SegmentedByteString.segmentForIndex(pos: Int): Int {
    // Searching for pos + 1 puts a position equal to a segment's end into the next segment. With
    // ends [3, 7], pos 3 gives index 1.
    val result = directory.binarySearchInts(pos + 1, 0, segments.size)
    // The result is the first directory entry greater than pos.
    return if (result < 0) result.inv() else result
}
