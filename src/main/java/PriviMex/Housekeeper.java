/*
 * Keeps a shared list of cleanup tasks that callers add and remove; cleanup runs them in the order
 * they were added.
 */
package PriviMex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the cleanups that run periodically.
 */
final class Housekeeper {
    /**
     * Copy-on-write, so cleanup loops over a snapshot, and an add or remove made during a run
     * takes effect on the next run.
     */
    private static final List<Runnable> cleanups = new CopyOnWriteArrayList<>();

    private Housekeeper() {
    }

    public static void add(Runnable cleanup) {
        cleanups.add(cleanup);
    }

    public static void remove(Runnable cleanup) {
        cleanups.remove(cleanup);
    }

    /** Runs every registered cleanup. */
    public static void cleanup() {
        for (Runnable cleanup : cleanups)
            cleanup.run();
    }
}
