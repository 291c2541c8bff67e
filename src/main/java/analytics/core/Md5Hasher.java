/*
 * Computes a lowercase hex MD5 digest of a string. Null, empty input or an unavailable algorithm
 * returns "".
 */
package analytics.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @class : MD5 hash calculation tool
 */
public class Md5Hasher {
  public char[] hexDigits =
      new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

  public static String md5Hex(String srcStr) {
    if (null == srcStr || 0 == srcStr.length()) return "";
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      // getBytes() uses the platform default charset, so the hash depends on it for non-ASCII
      // text.
      byte[] digest = md5.digest(srcStr.getBytes());
      String hex = "";
      for (byte b : digest) {
        // Masking makes the byte unsigned, and single digits are padded. For example, -1 gives
        // "ff" and 10 gives "0a".
        String tmp = Integer.toHexString(b & 0xFF);
        if (1 == tmp.length()) tmp = "0" + tmp;
        hex = hex + tmp;
      }
      return hex.toLowerCase();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }
}
