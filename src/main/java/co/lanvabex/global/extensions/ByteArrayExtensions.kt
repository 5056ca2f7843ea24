/*
 * Byte array helpers that render bytes as uppercase hex, two characters per byte, and decompress a
 * GZIP payload into UTF-8 text.
 */
package co.lanvabex.global.extensions

import java.io.IOException
import java.nio.charset.Charset
import java.util.zip.GZIPInputStream

fun ByteArray.toHexString(): String {
    val hexArray = "0123456789ABCDEF".toCharArray()
    val hexChars = CharArray(this.size * 2)
    for (j in 0 until this.size) {
        // Masking with 0xFF turns the signed byte into 0–255, so -1 becomes 255 and is written as
        // "FF".
        val v = (this[j]).toInt() and 0xFF
        hexChars[j * 2] = hexArray[v.ushr(4)]
        hexChars[j * 2 + 1] = hexArray[v and 0x0F]
    }
    return String(hexChars)
}

@Throws(IOException::class)
fun ByteArray.ungzip(): String {
    GZIPInputStream(this.inputStream())
        .bufferedReader(Charset.forName("UTF-8"))
        .use {
            return it.readText()
        }
}
