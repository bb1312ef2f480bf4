/*
 * Checks that EncryptedPrefs gives back each stored type unchanged, keeps neither raw keys nor raw
 * values in its backing store, and falls back to the default.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPrefsTest {
    private final EncryptedPrefs prefs = new EncryptedPrefs(RuntimeEnvironment.getApplication(), Context.MODE_PRIVATE);

    @Test
    public void eachTypeComesBackAsPutAndIsStoredEncrypted() {
        prefs.put("oaid", "abc-123");
        prefs.put("agreed", true);
        prefs.put("count", 42);
        prefs.put("ratio", 0.5f);
        prefs.put("time", 1700000000000L);

        // assertEquals compares boxed objects, so each value must come back as the type of its
        // default: Integer 42, Float 0.5f, and Long for the time.
        assertEquals("abc-123", prefs.get("oaid", ""));
        assertEquals(Boolean.TRUE, prefs.get("agreed", false));
        assertEquals(42, prefs.get("count", 0));
        assertEquals(0.5f, prefs.get("ratio", 0f));
        assertEquals(1700000000000L, prefs.get("time", 0L));
        for (Map.Entry<String, ?> entry : prefs.prefs.getAll().entrySet()) {
            assertFalse(entry.getKey().contains("oaid") || entry.getKey().contains("count"));
            assertFalse(entry.getValue().toString().contains("abc-123") || entry.getValue().equals("42"));
        }
    }

    @Test
    public void missingOrEmptyValueGivesTheDefault() {
        prefs.put("empty", "");

        // An empty stored string counts as absent, so the default "none" comes back instead of "".
        assertEquals("none", prefs.get("empty", "none"));
        assertEquals(7, prefs.get("missing", 7));
    }
}
