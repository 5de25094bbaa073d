/*
 * Runs tracking ("tk") and data ("da") reporting work on one daemon worker thread, and wires
 * config refresh callbacks back into that thread. init builds the executor, creates the shared
 * ConfigState and queues refreshConfig. refreshConfig registers one RefreshTask per enabled
 * channel with ConfigLoader, and the task's listener later calls forceRefresh or scheduleRefresh
 * on the owning instance. reportEvent and reportItem hand records to PoolManager on the same
 * thread, so submissions and flushes run one at a time in queue order. The tkDisabled and
 * daDisabled flags gate each channel.
 */
package com.anythink.core.common.config.sync;

import com.anythink.core.base.CoreContext;
import com.anythink.core.common.cache.pool.PoolManager;
import com.anythink.core.common.model.DataRecord;
import com.anythink.core.common.model.TrackRecord;
import com.anythink.core.common.thread.executor.TaskExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundSync {
    public static final String TAG = "BackgroundSync";
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile BackgroundSync instance;
    private TaskExecutor executor;
    private boolean tkDisabled;
    private boolean daDisabled;
    /**
     * Static but created by init, so refreshConfig and getStats see null until init has run.
     */
    private static ConfigState stats;

    /**
     * Non-static inner class, so each state is bound to the BackgroundSync whose init created it;
     * the listeners reach that instance through getOwner. The getters return the live maps
     * themselves.
     */
    public final class ConfigState {
        Map<String, List<Integer>> pendingAds = new HashMap<>();
        Map<String, List<Integer>> doneAds = new HashMap<>();
        Map<String, List<Integer>> pendingImpressions = new HashMap<>();
        Map<String, List<Integer>> doneImpressions = new HashMap<>();

        public final Map<String, List<Integer>> getPendingAds() { return pendingAds; }
        public final Map<String, List<Integer>> getDoneAds() { return doneAds; }
        public final Map<String, List<Integer>> getPendingImpressions() { return pendingImpressions; }
        public final Map<String, List<Integer>> getDoneImpressions() { return doneImpressions; }

        /**
         * Both intervals default to 0 and are passed as-is to each RefreshTask.
         */
        long tkInterval;
        long daInterval;
        long pendingTk;
        long pendingDa;
        int status;

        public final long getPendingTk() { return pendingTk; }
        public final long getPendingDa() { return pendingDa; }

        /** The sync instance that created this state. */
        BackgroundSync getOwner() { return BackgroundSync.this; }

        private int getStatus() { return status; }
        /**
         * Does the same work as refreshConfig but on this state. When refresh is true it also
         * queues refreshAll after registration.
         */
        private void applyConfig(boolean refresh) {
            if (CoreContext.get() == null) return;
            try {
                status = 2;
                // A zero record count is replaced by 50. Any value already set is kept.
                pendingTk = pendingTk == 0 ? 50L : pendingTk;
                pendingDa = pendingDa == 0 ? 50L : pendingDa;
                Map<String, ConfigLoader.RefreshTask> map = new HashMap<>();
                // A disabled channel gets no entry, so ConfigLoader has no listener to call for
                // it.
                if (!tkDisabled) map.put("tk", new ConfigLoader.RefreshTask(tkInterval, new TkRefreshListener(this)));
                if (!daDisabled) map.put("da", new ConfigLoader.RefreshTask(daInterval, new DaRefreshListener(this)));
                ConfigLoader.getInstance().load(map);
                if (refresh) refreshAll();
            } catch (Throwable th) { /* ignore */ }
        }
    }

    /**
     * The second null check inside the lock stops two racing threads from each creating an
     * instance.
     */
    public static BackgroundSync getInstance() {
        if (instance == null) {
            synchronized (BackgroundSync.class) {
                if (instance == null) instance = new BackgroundSync();
            }
        }
        return instance;
    }

    public final boolean isTkDisabled() { return tkDisabled; }
    public final boolean isDaDisabled() { return daDisabled; }

    public final void execute(Runnable r) {
        // Read once into a local so the null check and the call use the same reference.
        TaskExecutor ex = executor;
        if (ex == null) return;
        ex.execute(r);
    }

    public final void init() {
        // One core and one maximum thread with a 200-slot queue; DiscardPolicy silently drops any
        // task submitted while the queue is full, e.g. the 201st pending report.
        executor = new TaskExecutor(
                1, 1,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(200),
                new ThreadFactory() {
                    @Override
                    public final Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "anythink_s_t_p");
                        // Daemon, so a pending queue never keeps the JVM from exiting.
                        t.setDaemon(true);
                        return t;
                    }
                },
                new ThreadPoolExecutor.DiscardPolicy());

        // Must be set before the task below is queued, because refreshConfig reads stats.
        stats = new ConfigState();
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    refreshConfig();
                } catch (Throwable ignore) {
                    /* ignore */
                }
            }
        });
    }

    /**
     * Null records and a disabled tk channel return at once; otherwise the impression is submitted
     * later on the worker thread.
     */
    public final void reportEvent(final int placementId, final TrackRecord record) {
        if (tkDisabled) return;
        if (record == null) return;
        TaskExecutor ex = executor;
        if (ex == null) return;
        ex.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    PoolManager.getInstance().submitImpression(placementId, record);
                } catch (Throwable ignore) { /* ignore */ }
            }
        });
    }

    /**
     * Same pattern as reportEvent, for the da channel.
     */
    public final void reportItem(final DataRecord item) {
        if (daDisabled) return;
        if (item == null) return;
        TaskExecutor ex = executor;
        if (ex == null) return;
        ex.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    PoolManager.getInstance().submitAd(item);
                } catch (Throwable ignore) { /* ignore */ }
            }
        });
    }

    public final void refreshAll() {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Reports are flushed before ads, each only when its channel is enabled.
                    if (!tkDisabled) PoolManager.flushReports(false);
                    if (!daDisabled) PoolManager.flushAds();
                } catch (Throwable ignore) { /* ignore */ }
            }
        });
    }

    /**
     * Reached from DaRefreshListener when the da config refreshes.
     */
    public final void forceRefresh() {
        if (daDisabled) return;
        TaskExecutor ex = executor;
        if (ex == null) return;
        ex.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    PoolManager.flushAds();
                } catch (Throwable ignore) { /* ignore */ }
            }
        });
    }

    /**
     * Reached from TkRefreshListener when the tk config refreshes.
     */
    public final void scheduleRefresh() {
        if (tkDisabled) return;
        TaskExecutor ex = executor;
        if (ex == null) return;
        ex.execute(new RefreshRunnable(this));
    }

    private void shutdownExecutor() {
        if (executor == null || executor.isShutdown()) return;
        executor.shutdown();
        try {
            // Waits up to 60 seconds for queued tasks, then interrupts whatever is still running.
            if (!executor.awaitTermination(60L, TimeUnit.SECONDS)) executor.shutdownNow();
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared.
            Thread.currentThread().interrupt();
        }
    }

    // ----- configuration refresh --------------------------------------------

    public static void refreshConfig() {
        // Static counterpart of applyConfig: it works on the shared stats and never queues
        // refreshAll.
        ConfigState cs = stats;
        if (CoreContext.get() == null) return;
        try {
            cs.status = 2;
            cs.pendingTk = cs.pendingTk == 0 ? 50L : cs.pendingTk;
            cs.pendingDa = cs.pendingDa == 0 ? 50L : cs.pendingDa;
            Map<String, ConfigLoader.RefreshTask> map = new HashMap<>();
            // Flags come from the state's owner, the instance that created stats.
            if (!cs.getOwner().tkDisabled) map.put("tk", new ConfigLoader.RefreshTask(cs.tkInterval, new TkRefreshListener(cs)));
            if (!cs.getOwner().daDisabled) map.put("da", new ConfigLoader.RefreshTask(cs.daInterval, new DaRefreshListener(cs)));
            ConfigLoader.getInstance().load(map);
        } catch (Throwable ignore) { /* ignore */ }
    }

    public static ConfigState getStats() { return stats; }

    // ----- helpers ----------------------------------------------------------

    private static void mergeMaps(Map<String, List<Integer>> target, Map<String, List<Integer>> src) {
        // A null source is a no-op. putAll replaces the list for a duplicate key: target {a:[1]}
        // plus src {a:[2]} gives {a:[2]}.
        if (src == null) return;
        target.putAll(src);
    }
}
