package app.prefs

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Encrypts with a Base64 X.509 RSA public key (PKCS#1 padding) and returns the cipher text in Base64.
 */
object RSAUtil {
    /**
     * PKCS#1 padding limits the input to the key size in bytes minus 11, so longer text fails in
     * doFinal. Null encrypts as empty text, and NO_WRAP gives a single line.
     */
    fun encrypt(plain: String?, publicKey: String): String {
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal(plain.orEmpty().toByteArray()), Base64.NO_WRAP)
    }
}
