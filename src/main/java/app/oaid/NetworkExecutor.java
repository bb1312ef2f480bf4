/*
 * Holds the threading shared by the network tasks: a process-wide singleton with a main-thread
 * handler and a fixed pool of three worker threads, plus a helper that drains a stream into a
 * string. Tasks run on the pool and hand their results back through the handler. ResultCallback is
 * the base class for result listeners. Its constructor checks that the subclass supplied a
 * concrete type argument.
 */
package app.oaid;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetworkExecutor {
    public Handler handler;
    public ThreadPoolExecutor executor;

    public NetworkExecutor() {
        // Callbacks run on the main thread; the requests on the pool's threads.
        handler = new Handler(Looper.getMainLooper());
        // Core and maximum size are both 3, so the pool never grows past three threads. The queue
        // is unbounded, so extra tasks wait instead of being rejected.
        executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory());
    }

    public static final class NamedThreadFactory
            implements ThreadFactory {
        public AtomicInteger counter = new AtomicInteger();

        @Override
        public final Thread newThread(Runnable target) {
            // Ids start at 1, so the first thread is named Thread-1. The atomic counter keeps
            // names unique when threads are created concurrently.
            int id = counter.incrementAndGet();
            System.out.println("create no " + id + " thread");
            return new Thread(target, "Thread-" + id);
        }

    }

    public static abstract class ResultCallback<T> {
        public abstract void onResult(T obj);

        public ResultCallback() {
            // Fails early when a subclass does not declare its type argument
            resolveTypeArgument(this.getClass());
        }

        public static Type resolveTypeArgument(Class<?> clazz) {
            // For an anonymous new ResultCallback<String>(){} the superclass is the parameterized
            // ResultCallback<String>, so String is returned. A subclass that extends the raw type
            // gets a plain Class here, and the exception is thrown.
            Type genericSuperclass = clazz.getGenericSuperclass();
            if (!(genericSuperclass instanceof Class)) {
                return ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
            }
            throw new RuntimeException("Enter generics in BaseResultCallback");
        }
    }

    public static String readStream(NetworkExecutor dispatcher, InputStream inputStream) {
        ByteArrayOutputStream outputStream = null;
        String result = "";
        try {

            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            // Decodes the collected bytes with the platform default charset.
            result = new String(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure yields null, while a stream with no bytes yields an empty string.
            return null;
        } finally {
            // Both streams are closed here whether or not reading succeeded. Errors from close are
            // only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static final class InstanceHolder {
        /**
         * The instance is built on first access to this holder class. Class initialisation
         * guarantees it is created only once, even across threads.
         */
        public static final NetworkExecutor instance = new NetworkExecutor();
    }
}
