/*
 * Tests ClipboardUtil against the Robolectric clipboard, moving the main looper's clock by hand so
 * that the polling of an empty clipboard can be timed.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    private final List<String> results = new ArrayList<>();

    @Test
    public void readHandsOverTheClipAndClearEmptiesIt() {
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "invite-code"));
        ClipboardUtil.readClipboard(context, results::add);

        // After clearClipboard the next read answers an empty string at once, with no looper
        // idling, unlike a clipboard that was never set.
        ClipboardUtil.clearClipboard(context);
        ClipboardUtil.readClipboard(context, results::add);

        assertEquals(List.of("invite-code", ""), results);
    }

    @Test
    public void emptyClipboardIsPolledThenGivesEmptyText() {
        ClipboardUtil.readClipboard(context, results::add);
        // With no clip, nothing arrives in the first 180 ms of looper time, but by 200 ms the read
        // gives up and hands over an empty string.
        idle(180);
        assertEquals(List.of(), results);

        idle(20);
        assertEquals(List.of(""), results);
    }

    @Test
    public void clipSetWhilePollingIsHandedOver() {
        ClipboardUtil.readClipboard(context, results::add);
        idle(20);
        // A clip set after 20 ms of polling is picked up by 60 ms, and is then the only result.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "late"));
        idle(40);

        assertEquals(List.of("late"), results);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
