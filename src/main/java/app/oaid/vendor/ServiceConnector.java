package app.oaid.vendor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.analytics.ExecutorRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
        ExecutorService executor;
        HashMap<Integer, Map<Integer, ExecutorService>> registry = ExecutorRegistry.executors;
        // Looks up, or lazily creates, the shared executor stored under keys -1 and 5
        synchronized (registry) {
            Map<Integer, ExecutorService> executorMap;
            if ((executorMap = registry.get(-1)) == null) {
                executorMap = new ConcurrentHashMap<>();
                executor = ExecutorRegistry.ExecutorFactory.create();
                executorMap.put(5, executor);
                registry.put(-1, executorMap);
            } else if ((executor = executorMap.get(5)) == null) {
                executor = ExecutorRegistry.ExecutorFactory.create();
                executorMap.put(5, executor);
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
                // Drops any stale binder so only the latest one is handed over
                if (binderQueue.size() > 0) {
                    binderQueue.clear();
                }

                // With capacity 1, put waits while another binder is still queued.
                binderQueue.put(binder);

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
