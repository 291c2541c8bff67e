package app.prefs

import java.security.MessageDigest

/**
 * The device id as the captcha key and OAuth client id: the MD5 of the id in hex, the same for every call.
 */
object DeviceIdEncoder {
    /**
     * Null is hashed as empty text. Each digest byte gives two lowercase hex digits, 32 in all.
     */
    fun encode(deviceId: String?): String =
        MessageDigest.getInstance("MD5").digest(deviceId.orEmpty().toByteArray()).joinToString("") { "%02x".format(it) }
}
