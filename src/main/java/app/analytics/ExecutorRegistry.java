/*
 * Holds a static map from integer keys to inner maps of executors, and a factory whose create
 * makes a new single-thread executor on every call.
 */
package app.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors, kept in maps under their keys.
 */
public final class ExecutorRegistry {
    public static final HashMap<Integer, Map<Integer, ExecutorService>> executors = new HashMap<>();

    public static final class ExecutorFactory {
        /** A new single-thread executor, as the binder delivery needs. */
        public static ExecutorService create() {
            return Executors.newSingleThreadExecutor();
        }
    }
}
