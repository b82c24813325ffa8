/*
 * Tests byte and text helpers that sit on okio internals: ByteString.writeTo over a range,
 * SegmentedByteString.segmentForIndex, utf8ToCharIndex on UTF-8 byte arrays, and hexDigitValue
 * against HEX_DIGITS.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // okio's SegmentedByteString, as Segment.kt reads it

package app.io.text

import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import okio.SegmentedByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class TextTest {

    /**
     * Takes ints so that bytes above 0x7f can be written as plain literals; toByte keeps the low
     * eight bits.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    /** Over okio: a string's bytes written to a buffer, and the segment holding an index. */
    @Test
    fun writesBytesAndFindsSegments() {
        val buffer = Buffer()
        "hello".encodeUtf8().writeTo(buffer, 1, 3)
        assertEquals("ell", buffer.readUtf8())
        // Three segments of 8192, 8192 and 100 bytes
        val snapshot = Buffer().write(ByteArray(8192 * 2 + 100) { it.toByte() }).snapshot() as SegmentedByteString
        // These are the first and last index of each segment: 8191 and 8192 straddle the first
        // boundary, 16383 and 16384 the second.
        assertEquals(listOf(0, 0, 1, 1, 2, 2), listOf(0, 8191, 8192, 16383, 16384, 16483).map { snapshot.segmentForIndex(it) })
        // Bytes 8190 to 8193 cross from segment 0 into segment 1.
        snapshot.writeTo(buffer, 8190, 4)
        assertEquals(snapshot.substring(8190, 8194), buffer.readByteString())
    }

    @Test
    fun utf8IndexCountsCharsAndRejectsWhatComesBefore() {
        // ASCII, then 2-, 3- and 4-byte sequences; the emoji is a surrogate pair of two chars
        val text = "a\u00e9\u20ac\ud83d\ude00b".encodeUtf8().toByteArray()
        // The index counts code points. Index 4, the b, lands on char 5 because the emoji takes
        // two chars, and 99 clamps to the length, 6.
        assertEquals(listOf(0, 1, 2, 3, 5, 6, 6), (0..5).map { text.utf8ToCharIndex(it) } + text.utf8ToCharIndex(99))
        // Newline and carriage return pass; other controls (C0 and the 2-byte C1), U+FFFD, a stray
        // continuation byte, an overlong form, a broken sequence and a surrogate fail when before the index
        assertEquals(2, "\r\nx".encodeUtf8().toByteArray().utf8ToCharIndex(2))
        val bad = listOf(bytes(1), bytes(0xc2, 0x85), "\ufffd".encodeUtf8().toByteArray(), bytes(0x80),
            bytes(0xc0, 0x80), bytes(0xe2, 0x82), bytes(0xed, 0xa0, 0x80))
        // Each bad sequence is the first code point, followed by AA; index 1 puts it before the
        // index, so each gives -1.
        assertEquals(List(bad.size) { -1 }, bad.map { (it + bytes(0x41, 0x41)).utf8ToCharIndex(1) })
        // At the index itself they are not checked
        assertEquals(List(bad.size) { 0 }, bad.map { it.utf8ToCharIndex(0) })
    }

    @Test
    fun hexDigitRejectsNonHex() {
        assertEquals((0..15).toList(), HEX_DIGITS.map { hexDigitValue(it) })
        // Upper-case letters are read too.
        assertEquals(listOf(10, 15), listOf('A', 'F').map { hexDigitValue(it) })
        assertThrows(IllegalArgumentException::class.java) { hexDigitValue('g') }
    }
}
