/*
 * Wraps AES in CBC mode with PKCS5 padding, plus Base64 text encoding, to turn byte arrays into
 * ciphertext and back. encrypt and decrypt build the key spec and the IV from the same key array.
 * A value made by encrypt therefore only comes back through decrypt with identical key bytes. Both
 * methods print any exception and return null, so callers receive null instead of an exception
 * when a key has the wrong length or the ciphertext is malformed.
 */
package app.analytics;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {

    // AES加密
    public static byte[] encrypt(
            // 待加密的数据，秘钥
            byte[] plainBytes, byte[] keyBytes
    ) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            // The key bytes also serve as the IV. CBC needs a 16-byte IV, so only 16-byte keys
            // work here. Because the IV is fixed, the same input with the same key always encrypts
            // to the same bytes, which callers can use to look up entries by their ciphertext.
            IvParameterSpec iv = new IvParameterSpec(keyBytes);
            Cipher cipher = Cipher.getInstance(
                    "AES/CBC/PKCS5Padding"
            );
            cipher.init(
                    Cipher.ENCRYPT_MODE, secretKey, iv
            );

            return cipher
                    .doFinal(plainBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // AES解密
    public static byte[] decrypt(
            // 待解密的byte[]，秘钥
            byte[] encryptedBytes, byte[] keyBytes
    ) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    keyBytes, "AES"
            );
            IvParameterSpec iv = new IvParameterSpec(keyBytes);
            Cipher cipher = Cipher.getInstance(
                    "AES/CBC/PKCS5Padding"
            );
            cipher.init(
                    Cipher.DECRYPT_MODE, secretKey,iv
            );

            return cipher.doFinal(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64.DEFAULT wraps long output into lines and ends it with a newline. decodeBase64 uses
     * the same flag, so the pair round-trips.
     */
    public static String encodeBase64(byte[] encrypt) {
        byte[] encode = Base64.encode(encrypt, Base64.DEFAULT);
        return new String(encode);
    }

    public static byte[] decodeBase64(String encryptStr) {
        return Base64.decode(encryptStr, Base64.DEFAULT);
    }
}
