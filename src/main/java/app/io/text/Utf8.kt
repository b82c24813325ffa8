/*
 * Bridges UTF-8 bytes and Java string indexes. utf8ToCharIndex walks the bytes one code point at a
 * time, checking each sequence and counting the UTF-16 chars it would take, until it reaches the
 * requested code point. The walk returns -1 as soon as a code point before the target is
 * malformed, overlong, a surrogate, out of range or a rejected control. The other helpers parse
 * hex digits, list them by nibble, and forward a ByteString slice into a Buffer.
 */
package app.io.text

import okio.Buffer
import okio.ByteString

/**
 * A decoded value equal to this code point makes the lookup return -1.
 */
private const val REPLACEMENT_CODE_POINT = 0xfffd

/**
 * Maps the code point at [index] to its UTF-16 char index; -1 if any code point before it is
 * malformed, a control character other than '\n' or '\r', or U+FFFD.
 */
public fun ByteArray.utf8ToCharIndex(index: Int): Int = utf8Index(this, index)

/**
 * Throws IllegalArgumentException for anything outside 0-9, a-f and A-F.
 */
public fun hexDigitValue(c: Char): Int = parseHexDigit(c)

/**
 * Converts the code point [index] of UTF-8 [bytes] into a UTF-16 char index. Returns -1 on malformed
 * input, control characters other than '\n' and '\r', or the replacement character.
 */
private fun utf8Index(bytes: ByteArray, index: Int): Int {
    // i is the byte offset, j the number of code points passed, and charCount the UTF-16 chars
    // they occupy.
    var i = 0
    var j = 0
    var charCount = 0
    val size = bytes.size
    // Each pass handles one lead byte, plus any run of ASCII after it; the loop is left only
    // through a return.
    while (true) {
        if (i < size) {
            // Kotlin bytes are signed, so 0x80..0xFF read as -128..-1 and take the multi-byte
            // branch.
            val byte0 = bytes[i].toInt()
            if (byte0 >= 0) {
                // This is checked before validation, so the code point at [index] is never
                // rejected itself; only the ones before it are.
                if (j == index) {
                    return charCount
                }
                // C0 controls (0-31) and C1 controls (127-159) fail, except newline and carriage
                // return.
                if ((byte0 in 0..31 || byte0 in 127..159) && byte0 != 10 && byte0 != 13) {
                    // A tab (9) before the target gives -1, while a newline (10) is counted like
                    // any other char.
                    return -1
                } else if (byte0 == REPLACEMENT_CODE_POINT) {
                    return -1
                } else {
                    // An ASCII byte is always below 65536, so it adds one char.
                    charCount += if (byte0 < 65536) 1 else 2
                    i++
                    j++
                    // Consume the following single-byte code points in one go
                    while (i < size && bytes[i] >= 0) {
                        // Applies the same checks to each further ASCII byte without going back to
                        // the outer loop.
                        val byte2 = bytes[i].toInt()
                        // For "ab" and index 1, the outer pass counts 'a', and this check returns
                        // 1 at 'b'.
                        if (j == index) {
                            return charCount
                        }
                        if ((byte2 in 0..31 || byte2 in 127..159) && byte2 != 10 && byte2 != 13) {
                            return -1
                        } else if (byte2 == REPLACEMENT_CODE_POINT) {
                            return -1
                        } else {
                            charCount += if (byte2 < 65536) 1 else 2
                            i++
                            j++
                        }
                    }
                }
            } else {
                // Bytes are signed, so 110xxxxx shr 5, 1110xxxx shr 4 and 11110xxx shr 3 each give
                // -2. Example: 0xC3 is -61, and -61 shr 5 is -2.
                if (byte0 shr 5 == -2) {
                    // Two-byte sequence: byte i + 1 must exist and be a continuation byte.
                    val lastByteIndex = i + 1
                    // A sequence cut off by the end of input still yields charCount when it is the
                    // one at [index].
                    if (size <= lastByteIndex) {
                        // A lone C3 at the end gives charCount if it is the target, and -1
                        // otherwise.
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    }
                    val byte1 = bytes[i + 1].toInt()
                    // Each continuation byte must match 10xxxxxx.
                    if ((byte1 and 0xc0) != 0x80) {
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    }
                    // The xor cancels the sign extension and the 110 and 10 marker bits. Example:
                    // C3 A9 gives 0xE9.
                    val codePoint = byte1 xor 0xf80 xor (byte0.shl(6))
                    // Values below 128 are overlong two-byte encodings.
                    if (codePoint < 128) {
                        // C1 81 decodes to 0x41, which fits in one byte, so it counts only as the
                        // target.
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    }
                    // The target check comes after the overlong check, so a malformed target still
                    // gets charCount.
                    if (j == index) {
                        return charCount
                    } else if ((codePoint in 0..31 || codePoint in 127..159) && codePoint != 10 && codePoint != 13) {
                        return -1
                    } else if (codePoint == REPLACEMENT_CODE_POINT) {
                        return -1
                    } else {
                        // Two-byte values are at most 0x7FF, so they add one char.
                        charCount += if (codePoint < 65536) 1 else 2
                        // Skips the lead byte and its continuation byte; j moves on by one code
                        // point.
                        i += 2
                        j++
                    }
                } else if (byte0 shr 4 == -2) {
                    // Three-byte sequence: bytes i + 1 and i + 2 must both exist and be
                    // continuation bytes.
                    val lastByteIndex = i + 2
                    if (size <= lastByteIndex) {
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    }
                    val byte1 = bytes[i + 1].toInt()
                    if ((byte1 and 0xc0) != 0x80) {
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    }
                    val byte2 = bytes[i + 2].toInt()
                    if ((byte2 and 0xc0) != 0x80) {
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    }
                    // The constant cancels the sign extension and marker bits of all three bytes;
                    // E2 82 AC gives 0x20AC.
                    val codePoint = byte2 xor 0xfffe1f80.toInt() xor (byte1.shl(6)) xor (byte0.shl(12))
                    // Values below 2048 are overlong for three bytes, and 55296..57343
                    // (U+D800..U+DFFF) are surrogates, which are not valid code points.
                    if (codePoint < 2048) {
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    } else if (55296 <= codePoint && 57343 >= codePoint) {
                        // ED A0 80 decodes to 0xD800, half of a surrogate pair, and counts only as
                        // the target.
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    } else {
                        if (j == index) {
                            return charCount
                        } else if ((codePoint in 0..31 || codePoint in 127..159) && codePoint != 10 && codePoint != 13) {
                            return -1
                        } else if (codePoint == REPLACEMENT_CODE_POINT) {
                            return -1
                        } else {
                            // Accepted three-byte values are at most 0xFFFF, so they add one char.
                            charCount += if (codePoint < 65536) 1 else 2
                            i += 3
                            j++
                        }
                    }
                } else if (byte0 shr 3 == -2) {
                    // Four-byte sequence: three continuation bytes must follow the lead byte.
                    val lastByteIndex = i + 3
                    if (size <= lastByteIndex) {
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    }
                    val byte1 = bytes[i + 1].toInt()
                    if ((byte1 and 0xc0) != 0x80) {
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    }
                    val byte2 = bytes[i + 2].toInt()
                    if ((byte2 and 0xc0) != 0x80) {
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    }
                    val byte3 = bytes[i + 3].toInt()
                    if ((byte3 and 0xc0) != 0x80) {
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    }
                    // F0 9F 98 80 gives 0x1F600.
                    val codePoint = byte3 xor 0x381f80 xor (byte2.shl(6)) xor (byte1.shl(12)) xor (byte0.shl(18))
                    // Values above 1114111 (U+10FFFF) are beyond Unicode, and values below 65536
                    // are overlong for four bytes.
                    if (1114111 < codePoint) {
                        // A lead byte of F5..F7 already yields more than 0x10FFFF and stops here.
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    } else if (55296 <= codePoint && 57343 >= codePoint) {
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    } else if (codePoint < 65536) {
                        return if (j == index) {
                            charCount
                        } else {
                            -1
                        }
                    } else {
                        if (j == index) {
                            return charCount
                        } else if ((codePoint in 0..31 || codePoint in 127..159) && codePoint != 10 && codePoint != 13) {
                            return -1
                        } else if (codePoint == REPLACEMENT_CODE_POINT) {
                            return -1
                        } else {
                            // A four-byte code point needs a surrogate pair, which is two UTF-16
                            // chars.
                            charCount += if (codePoint < 65536) 1 else 2
                            // Four bytes consumed and one code point counted.
                            i += 4
                            j++
                        }
                    }
                } else {
                    // A stray continuation byte or a lead byte of 0xF8 or above ends the scan.
                    return if (j == index) {
                        charCount
                    } else {
                        -1
                    }
                }
            }
        } else {
            // Past the last byte, an [index] at or beyond the code point count yields the full
            // UTF-16 length.
            return charCount
        }
    }
}

/**
 * Copies byteCount bytes of this string, starting at offset, into buffer.
 */
public fun ByteString.writeTo(buffer: Buffer, offset: Int, byteCount: Int) {
    // The range goes to Buffer.write as it is, so offset and byteCount must lie within this
    // string.
    buffer.write(this, offset, byteCount)
}

/**
 * Letters map to 10..15 in either case, so 'b' and 'B' both give 11.
 */
private fun parseHexDigit(c: Char): Int =
    when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }

/**
 * Indexed by nibble value; the letters are lower case.
 */
public val HEX_DIGITS =
    charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
