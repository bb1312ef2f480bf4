/*
 * Stores typed values in a private SharedPreferences file, with both the entry name and the value
 * encrypted through AesUtil and stored as Base64 text. put converts supported boxed types to their
 * string form before encrypting. get re-derives the same encrypted name, which works only because
 * AesUtil gives identical output for identical input, and then uses the type of defaultValue to
 * choose how to parse the decrypted text. A value must be read back with a default of the type it
 * was written with. Otherwise parsing throws or the text is reinterpreted.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public final class EncryptedPrefs {
    public final SharedPreferences prefs;

    /**
     * Opens the named preferences file in private mode. All instances share that one file.
     */
    public EncryptedPrefs(Context context, int mode) {
        prefs = context.getSharedPreferences(
                "yunxi_sdk", Context.MODE_PRIVATE
        );
    }

    public final void put(
            String key, Object value
    ) {
        // Only String, Boolean, Integer, Float and Long are converted. Any other type, or null,
        // leaves valueString null, and the empty-value branch below then handles it.
        String valueString = null;
        if (value instanceof String) {
            valueString = (String) value;
        } else if (value instanceof Boolean) {
            valueString = Boolean.toString((boolean) value);
        } else if (value instanceof Integer) {
            valueString = Integer.toString((int) value);
        } else if (value instanceof Float) {
            valueString = Float.toString((float) value);
        } else if (value instanceof Long) {
            valueString = Long.toString((long) value);
        }

        Log.i(
                "TAG", "encryptPut11: " + "YOUR_16_BYTE_KEY".getBytes().toString()
        );
        byte[] keyByte = AesUtil.encrypt(
                key.getBytes(), "YOUR_16_BYTE_KEY".getBytes()
        );
        Log.i(
                "TAG", "encryptPut: " + keyByte.toString()
        );
        // The stored entry name depends only on the key text and the fixed key bytes, so writing
        // the same key twice overwrites a single entry.
        String encryptKey = AesUtil.encodeBase64(keyByte);
        // Empty or unsupported values are stored as a plain "" rather than encrypted. get treats
        // "" as absent and returns the caller's default.
        if (
                valueString == null || TextUtils.isEmpty(valueString)
        ) {
            prefs.edit().putString(
                    encryptKey,
                    ""
            ).apply();

            return;
        }
        byte[] valueByte = AesUtil.encrypt(
                valueString.getBytes(), "YOUR_16_BYTE_KEY".getBytes()
        );
        String encryptValue = AesUtil.encodeBase64(valueByte);

        // apply writes asynchronously, but the in-memory map is updated at once, so an immediate
        // get in the same process sees the new value.
        prefs.edit().putString(
                encryptKey, encryptValue
        ).apply();
    }

    public final Object get(
            String key, Object defaultValue
    ) {
        byte[] keyByte = AesUtil.encrypt(
                key.getBytes(), "YOUR_16_BYTE_KEY".getBytes()
        );
        String encryptKey =
                AesUtil.encodeBase64(keyByte);

        if (defaultValue instanceof String) {
            String defaultString = (String) defaultValue;
            // The plain default string is passed as the fallback. A missing entry therefore
            // returns it, and the equals check returns the default without decrypting. Example:
            // get("n", 5) with no entry yields "5", which equals "5", so Integer 5 is returned.
            String valueEncryptedString = prefs.getString(encryptKey, defaultString);
            if (valueEncryptedString == null || TextUtils.isEmpty(valueEncryptedString) ||
                    valueEncryptedString.equals(defaultString)
            ) {
                return defaultString;
            }
            byte[] valueByte = AesUtil.decrypt(
                    AesUtil.decodeBase64(valueEncryptedString),
                    "YOUR_16_BYTE_KEY".getBytes()
            );
            // Unlike the other branches, the decrypted string is not trimmed, so it comes back
            // exactly as it was stored.
            String resultString = new String(valueByte);
            return resultString;
        } else if (defaultValue instanceof Boolean) {
            String defaultString = Boolean.toString(
                    (boolean) defaultValue
            );
            String valueEncryptedString = prefs.getString(encryptKey, defaultString);
            if (valueEncryptedString == null || TextUtils.isEmpty(valueEncryptedString) ||
                    valueEncryptedString.equals(defaultString)
            ) {
                return defaultValue;
            }
            byte[] valueByte = AesUtil.decrypt(
                    AesUtil.decodeBase64(valueEncryptedString),
                    "YOUR_16_BYTE_KEY".getBytes()
            );
            String resultString = new String(valueByte).trim();
            // Boolean.valueOf yields true only for "true" in any letter case. Any other decrypted
            // text becomes false.
            return Boolean.valueOf(resultString);
        } else if (defaultValue instanceof Integer) {
            String defaultString = Integer.toString(
                    (int) defaultValue
            );
            String valueEncryptedString = prefs.getString(encryptKey, defaultString);
            if (valueEncryptedString == null || TextUtils.isEmpty(valueEncryptedString) ||
                    valueEncryptedString.equals(defaultString)
            ) {
                return defaultValue;
            }
            byte[] valueByte = AesUtil.decrypt(
                    AesUtil.decodeBase64(valueEncryptedString),
                    "YOUR_16_BYTE_KEY".getBytes()
            );
            String resultString = new String(valueByte).trim();
            // Integer.valueOf throws NumberFormatException if the stored text came from another
            // type, for example "true" written as a Boolean.
            return Integer.valueOf(resultString);
        } else if (defaultValue instanceof Float) {
            String defaultString = Float.toString(
                    (float) defaultValue
            );
            String valueEncryptedString = prefs.getString(encryptKey, defaultString);
            if (valueEncryptedString == null || TextUtils.isEmpty(valueEncryptedString) ||
                    valueEncryptedString.equals(defaultString)
            ) {
                return defaultValue;
            }
            byte[] valueByte = AesUtil.decrypt(
                    AesUtil.decodeBase64(valueEncryptedString),
                    "YOUR_16_BYTE_KEY".getBytes()
            );
            String resultString = new String(valueByte).trim();
            return Float.valueOf(resultString);
        } else if (defaultValue instanceof Long) {
            String defaultString = Long.toString(
                    (long) defaultValue
            );
            String valueEncryptedString = prefs.getString(encryptKey, defaultString);
            if (valueEncryptedString == null || TextUtils.isEmpty(valueEncryptedString) ||
                    valueEncryptedString.equals(defaultString)
            ) {
                return defaultValue;
            }
            byte[] valueByte = AesUtil.decrypt(
                    AesUtil.decodeBase64(valueEncryptedString),
                    "YOUR_16_BYTE_KEY".getBytes()
            );
            String resultString = new String(valueByte).trim();
            return Long.valueOf(resultString);
        }
        // A null default, or a default of an unsupported type, skips the read and returns null.
        return null;
    }
}
