/*
 * Checks that bytes survive encrypt, Base64 encoding and decoding, and decrypt with one 16-byte
 * key. Decrypting with a different 16-byte key must give null instead of the plaintext or an
 * exception.
 */
package app.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    @Test
    public void encryptedBase64TextDecryptsBackToTheInput() {
        byte[] plain = "oaid-1234".getBytes();
        String stored = AesUtil.encodeBase64(AesUtil.encrypt(plain, KEY));

        assertArrayEquals(plain, AesUtil.decrypt(AesUtil.decodeBase64(stored), KEY));
        assertNull(AesUtil.decrypt(AesUtil.decodeBase64(stored), "fedcba9876543210".getBytes()));
    }
}
