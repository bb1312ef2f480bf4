/*
 * Tests HttpPostTask against a local ReportServer. The body must reach the server unchanged, an
 * accepted report must call back on the main thread, and a refused one must not call back.
 */
package app.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class HttpPostTaskTest {
    private final ReportServer server = new ReportServer(0);
    private final List<String> results = new ArrayList<>();

    /**
     * Declared only so that the server field's initializer may throw ReportServer's IOException.
     */
    public HttpPostTaskTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void postedJsonReachesTheServerAndCallsBackOnTheMainThread() throws Exception {
        String json = "{\"oaid\":\"abc-123\",\"net\":\"4G\"}";
        post(json);

        assertEquals(List.of(json), server.bodies);
        // Empty text delivered on the main looper gives "main:" with nothing after it.
        assertEquals(List.of("main:"), results);
    }

    @Test
    public void refusedReportGivesNoCallback() throws Exception {
        post("not json");

        assertEquals(List.of("not json"), server.bodies);
        // ReportServer answers code 400 to a body that is not a JSON object, and no callback
        // follows.
        assertEquals(List.of(), results);
    }

    @Test
    public void callbackWithoutTypeArgumentThrows() {
        // A raw ResultCallback with no type argument must throw from its constructor.
        assertThrows(RuntimeException.class, () -> new NetworkExecutor.ResultCallback() {
            @Override
            public void onResult(Object obj) {
            }
        });
    }

    private void post(String body) throws Exception {
        NetworkExecutor.ResultCallback<String> callback = new NetworkExecutor.ResultCallback<String>() {
            @Override
            public void onResult(String text) {
                results.add((Looper.myLooper() == Looper.getMainLooper() ? "main:" : "other:") + text);
            }
        };
        // get blocks until the task ends, up to 20 seconds, and only then is the main looper idled
        // to run any callback the task posted.
        NetworkExecutor.InstanceHolder.instance.executor
                .submit(new HttpPostTask(server.url(), body, callback)).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
