package co.lanvabex.managers

import android.util.Log
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Password based AES encryption of the stored preference values: a PBKDF2 key from the password and a random salt,
 * AES/CBC with a random IV. The result keeps salt, iv and cipher text together so it can be decrypted later.
 */
class Encryption {

    fun encrypt(data: ByteArray, password: CharArray): HashMap<String, ByteArray> {
        val map = HashMap<String, ByteArray>()

        try {
            //random salt for the next step
            val random = SecureRandom()
            val salt = ByteArray(SALT_LENGTH)
            random.nextBytes(salt)

            //PBKDF2 - derive the key from the password, don't use passwords directly
            val keySpec = secretKeySpecFrom(password, salt)

            //create the initialization vector for AES
            val ivRandom = SecureRandom()
            val iv = ByteArray(IV_LENGTH)
            ivRandom.nextBytes(iv)
            val ivSpec = IvParameterSpec(iv)

            //encrypt
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            val encrypted = cipher.doFinal(data)

            map[KEY_SALT] = salt
            map[KEY_IV] = iv
            map[KEY_ENCRYPTED] = encrypted
        } catch (e: Exception) {
            Log.e(TAG, "encryption exception", e)
        }

        return map
    }

    fun decrypt(map: HashMap<String, ByteArray>, password: CharArray): ByteArray? {
        var decrypted: ByteArray? = null

        try {
            val salt = map[KEY_SALT]
            val iv = map[KEY_IV]
            val encrypted = map[KEY_ENCRYPTED]

            if (salt != null && iv != null && encrypted != null) {
                //regenerate key from password
                val keySpec = secretKeySpecFrom(password, salt)

                //decrypt
                val cipher = Cipher.getInstance(TRANSFORMATION)
                cipher.init(Cipher.DECRYPT_MODE, keySpec, IvParameterSpec(iv))
                decrypted = cipher.doFinal(encrypted)
            }
        } catch (e: Exception) {
            Log.e(TAG, "decryption exception", e)
        }

        return decrypted
    }

    private fun secretKeySpecFrom(password: CharArray, salt: ByteArray): SecretKeySpec {
        val pbKeySpec = PBEKeySpec(password, salt, ITERATIONS, KEY_LENGTH)
        val secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        val keyBytes = secretKeyFactory.generateSecret(pbKeySpec).encoded
        return SecretKeySpec(keyBytes, "AES")
    }

    companion object {
        private const val TAG = "Encryption"
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private const val ITERATIONS = 1324
        private const val KEY_LENGTH = 256
        private const val SALT_LENGTH = 256
        private const val IV_LENGTH = 16
        const val KEY_SALT = "salt"
        const val KEY_IV = "iv"
        const val KEY_ENCRYPTED = "encrypted"
    }
}
