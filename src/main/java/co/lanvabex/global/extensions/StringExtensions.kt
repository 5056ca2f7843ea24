/*
 * Extensions on String for AES-CBC encryption and decryption, Base64 and URL-encoded Base64
 * conversion, hex and MD5 helpers, gzip compression, digit filtering and rendering text to a
 * bitmap. The AES pair depends on md5 and hexToByteArray. Both derive the key, and any IV, from
 * the first 16 hex characters of an MD5 digest. When no IV is given, encodeAES and decodeAES share
 * a scheme: a random 16-character prefix is encrypted ahead of the text, and decoding throws it
 * away.
 */
package co.lanvabex.global.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Reverses encodeAES only when secretEnc, iv and originalBase64 match the values used for
 * encoding. It returns an empty string if MD5 is unavailable.
 */
fun String.decodeAES(secretEnc: String, iv: String? = null, originalBase64: Boolean = true): String {
    val s = secretEnc.md5()
    if (s.isNotEmpty()) {
        // 16 ASCII hex characters become 16 key bytes, so AES-128 is used.
        val skey = s.substring(0, 16)
        val keySpec = SecretKeySpec(skey.toByteArray(charset("UTF-8")), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        val src = if (originalBase64) android.util.Base64.decode(this, android.util.Base64.URL_SAFE) else this.hexToByteArray()
        var prefixLength = 0
        if (iv != null) {
            var vporg = iv.md5()
            if (vporg.isNotEmpty()) {
                vporg = vporg.substring(0, 16)
            }
            val ivParameterSpec = IvParameterSpec(vporg.toByteArray(charset("UTF-8")))
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec)
        } else {
            // The first plaintext block is the 16-character prefix; it is dropped after decryption
            prefixLength = 16
            // In CBC, a wrong IV only garbles the first decrypted block, because each later block
            // is XORed with the previous ciphertext block. A zero IV therefore still recovers
            // everything after the prefix.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, IvParameterSpec(ByteArray(16)))
        }
        val decrypted = cipher.doFinal(src)
        // Throws on a wrong key or corrupt input, because the padding check in doFinal fails.
        return decrypted.copyOfRange(prefixLength, decrypted.size).toString(charset("UTF-8"))
    }
    return ""
}

fun String.encodeAES(secretEnc: String, iv: String? = null, returnBase64: Boolean = true): String {
    var myString = this
    val s = secretEnc.md5()
    if (s.isNotEmpty()) {
        val skey = s.substring(0, 16)
        val keySpec = SecretKeySpec(skey.toByteArray(charset("UTF-8")), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        var vporg = ""
        val ivParameterSpec: IvParameterSpec
        if (iv != null) {
            vporg = iv.md5()
            if (vporg.isNotEmpty()) {
                vporg = vporg.substring(0, 16)
            }
            ivParameterSpec = IvParameterSpec(vporg.toByteArray(charset("UTF-8")))
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec)
        } else {
            vporg = UUID.randomUUID().toString()
            vporg = vporg.md5()
            if (vporg.isNotEmpty()) {
                vporg = vporg.substring(0, 16)
            }
            // The random prefix serves as the IV and is also encrypted as the first block. The
            // output is then 16 bytes longer than with an explicit IV.
            myString = vporg + this
            ivParameterSpec = IvParameterSpec(vporg.toByteArray(charset("UTF-8")))
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec)
        }
        val encrypted = cipher.doFinal(myString.toByteArray(charset("UTF-8")))
        if (returnBase64) {
            // Base64 with default flags can insert line breaks, and trim removes only the newline
            // and whitespace at the ends.
            return android.util.Base64.encodeToString(encrypted, android.util.Base64.URL_SAFE).trim { it <= ' ' }
        } else {
            return encrypted.toHexString()
        }
    }
    return ""
}

/**
 * Unlike fromBase64UrlEncoded, this throws on invalid Base64 instead of returning an empty string.
 */
fun String.fromBase64() = Base64.decode(this, Base64.NO_WRAP).toString(charset("UTF-8"))

fun String.fromBase64UrlEncoded(): String {
    try {
        val temp = URLDecoder.decode(this, "UTF-8")
        return Base64.decode(temp, Base64.NO_WRAP).toString(charset("UTF-8"))
    } catch (e: Exception) {
        return ""
    }
}

fun String.gzip(): ByteArray {
    val rstr = this
    val obj = ByteArrayOutputStream()
    // The use block closes the writer and, through it, the GZIP stream, which writes the gzip
    // trailer. Reading obj before that point would give an incomplete archive.
    GZIPOutputStream(obj).bufferedWriter(charset("UTF-8")).use { it.write(rstr) }
    return obj.toByteArray()
}

fun String.hexToByteArray(): ByteArray {
    // For an odd length, the last character is ignored. Any non-hex pair throws
    // NumberFormatException.
    val result = ByteArray(length / 2)
    for (i in result.indices) {
        val srcIndex = i * 2
        val output = substring(srcIndex, srcIndex + 2)
        result[i] = output.toInt(16).toByte()
    }
    return result
}

fun String.md5(): String {
    try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(this.toByteArray())
        val digestBytes = digest.digest()

        // Hex representation of the message digest of the input.
        val sb = StringBuilder()
        for (aMessageDigest in digestBytes) {
            // The mask turns a signed byte such as -1 into 255 ("ff"). The padding turns 0x0a into
            // "0a", so the digest is always 32 characters.
            var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
            while (h.length < 2)
                h = String.format("0%s", h)
            sb.append(h)
        }
        return sb.toString()

    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    return ""
}

fun String.stripNonDigits(): String {
    val result = StringBuilder(this.length)
    for (element in this) {
        // Keeps only ASCII digits, so "(555) 123-4" becomes "5551234".
        if (element >= '0' && element <= '9') {
            result.append(element)
        }
    }
    return result.toString()
}

fun String.toBase64() = Base64.encodeToString(this.toByteArray(charset("UTF-8")), Base64.NO_WRAP).toString()

/**
 * Percent-escapes the Base64 characters '+', '/' and '=' so the result fits in a URL.
 * fromBase64UrlEncoded reverses this.
 */
fun String.toBase64UrlEncoded() = URLEncoder.encode(Base64.encodeToString(this.toByteArray(charset("UTF-8")), Base64.NO_WRAP), "UTF-8")

fun String.toBitmap(textSize: Float, textColor: Int): Bitmap {
    // background paint for the oval
    val backgroundImage = Paint(Paint.ANTI_ALIAS_FLAG)
    backgroundImage.color = Color.WHITE

    val GAP = 16

    // Text paint.
    val _text = Paint(Paint.ANTI_ALIAS_FLAG)
    _text.textSize = textSize
    _text.color = textColor
    _text.textAlign = Paint.Align.LEFT
    val baseline = -_text.ascent() // ascent() is negative

    // Rounds the text extent and adds GAP on each side. A measured width of 100.3 gives 100 + 32 =
    // 132 pixels.
    val width = (_text.measureText(this) + 0.5f).toInt() + GAP * 2
    val height = (baseline + _text.descent() + 0.5f).toInt() + GAP * 2
    val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(image)
    // The white oval fills the whole bitmap, and the text is drawn over it, offset by GAP from the
    // top-left corner.
    canvas.drawOval(RectF(0.0f, 0.0f, width.toFloat(), height.toFloat()), backgroundImage)
    canvas.drawText(this, GAP.toFloat(), baseline + GAP, _text)
    return image
}
