package app.oaid.vendor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.analytics.ExecutorRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Shared by all providers: every connection hands its binder through one static queue of capacity
 * 1.
 */
public final class ServiceConnector implements ServiceConnection {

    // Holds at most one binder, handed from the connection callback to the waiting caller
    public static final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    // How long a provider waits for the binder before it gives up with a null id
    public static final long BIND_TIMEOUT_SECONDS = 5;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Executor executor;
        HashMap registry = ExecutorRegistry.executors;
        // Looks up, or lazily creates, the shared executor stored under keys -1 and 5
        synchronized (registry) {
            Map executorMap;
            if ((executorMap = (Map) registry.get(-1)) == null) {
                Executor executor2;
                executorMap = new ConcurrentHashMap<>();
                executor2 = ExecutorRegistry.ExecutorFactory.create();
                executorMap.put(5, executor2);
                registry.put(-1, executorMap);
                executor = executor2;
            } else if ((executor = (ExecutorService) executorMap.get(5)) == null) {
                Executor executor3;
                executor3 = ExecutorRegistry.ExecutorFactory.create();
                executorMap.put(5, executor3);
                executor = executor3;
            }
        }
        // Delivery runs on the shared executor, so put() never blocks the connection callback.
        executor.execute(new BinderDelivery(service));
    }

    /**
     * Disconnection is ignored; a queued binder stays until it is taken or cleared by the next
     * delivery.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {}

    public final class BinderDelivery
        implements Runnable
    {
        public final IBinder binder;

        @Override
        public final void run() {
            try {
                final LinkedBlockingQueue<IBinder> queue = binderQueue;

                // Drops any stale binder so only the latest one is handed over
                if (queue.size() > 0) {
                    queue.clear();
                }

                // With capacity 1, put waits while another binder is still queued.
                ServiceConnector.binderQueue.put(binder);

            } catch (InterruptedException e) {
                // If interrupted, the binder is never queued and the waiting caller times out.
                e.printStackTrace();
            }
        }


        public BinderDelivery(IBinder binder) {
            this.binder = binder;
        }
    }
}
