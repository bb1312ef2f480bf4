/*
 * Wraps a result callback in a Runnable so it can be posted to a handler. Running it passes the
 * fixed message set in the constructor to the callback, and does nothing when the callback is
 * null.
 */
package app.oaid;

public final class CallbackNotifier
        implements Runnable {
    public final Object message;
    public final NetworkExecutor.ResultCallback callback;

    @Override
    public final void run() {
        if (callback != null) {
            callback.onResult(message);
        }
    }

    public CallbackNotifier(NetworkExecutor.ResultCallback callback) {
        this.callback = callback;
        this.message = "";
    }
}
