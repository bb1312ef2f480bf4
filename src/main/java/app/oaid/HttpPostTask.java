/*
 * Sends a JSON body by HTTP POST and posts the caller's callback to the shared executor's
 * main-thread handler, but only when the HTTP status and the response's own code field are both
 * 200. It blocks on network I/O with 15-second connect and read timeouts, so it is meant to run on
 * a worker thread. Every failure is logged and swallowed, so the callback simply never fires. The
 * connection is disconnected on every path.
 */
package app.oaid;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpPostTask
implements Runnable {
    /**
     * Reading this field when the first task is created initialises the shared NetworkExecutor
     * singleton, which also builds its main-thread handler.
     */
    public final NetworkExecutor dispatcher = NetworkExecutor.InstanceHolder.instance;
    public final NetworkExecutor.ResultCallback callback;
    public final String body;
    public final String url;


    @Override
    public final void run() {
        HttpURLConnection connection = null;
        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setDoInput(true);


            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.connect();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(),
                                                                              "UTF-8"));
            writer.write(body);
            // Closing the writer flushes the body and ends the request stream. This has to finish
            // before getResponseCode, which sends the request and reads the status.
            writer.close();

            if (connection.getResponseCode() == 200) {
                InputStream input = connection.getInputStream();
                // readStream closes the input stream itself. It returns null only on a read error,
                // and that skips the callback.
                String result = NetworkExecutor.readStream(dispatcher, input);

                if (result != null && callback != null) {
                    JsonElement element =
                            new Gson().fromJson(result, JsonElement.class);
                    // The callback fires only when the response body reports code 200
                    if (element.isJsonObject() && element.getAsJsonObject().has("code") &&
                        element.getAsJsonObject().get("code").getAsInt() == 200) {
                        // Posting instead of calling directly makes the callback run on the main
                        // thread rather than this worker thread.
                        dispatcher.handler.post(new CallbackNotifier(callback));
                    }
                }
            }
        } catch (IOException e) {
            Log.e("YxSdkManager", String.valueOf(e.getMessage()));
            e.printStackTrace();
        } catch (Exception e) {
            // Also catches runtime failures, such as malformed JSON or a non-numeric code field,
            // so none of them escape the worker thread.
            Log.e("YxSdkManager", String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public HttpPostTask(String url, String body, NetworkExecutor.ResultCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }
}
