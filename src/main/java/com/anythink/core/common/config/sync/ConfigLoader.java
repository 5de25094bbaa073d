package com.anythink.core.common.config.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the refresh task of each channel: once when the task is loaded, then every interval ms
 * while the interval is positive. A channel's upload success or failure restarts its period, so
 * its next refresh comes one interval after the upload ended.
 */
public class ConfigLoader {

    public interface RefreshCallback {
        void onRefresh();
    }

    public static class RefreshTask {
        final long interval;
        final RefreshCallback callback;

        public RefreshTask(long interval, RefreshCallback callback) {
            this.interval = interval;
            this.callback = callback;
        }
    }

    private static final ConfigLoader instance = new ConfigLoader();
    private final Map<String, RefreshTask> tasks = new HashMap<>();
    private final Map<String, ScheduledFuture<?>> futures = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "anythink_refresh");
        t.setDaemon(true);
        return t;
    });

    public static ConfigLoader getInstance() {
        return instance;
    }

    /**
     * Replaces the loaded tasks with these and runs each one's callback once.
     */
    public synchronized void load(Map<String, RefreshTask> map) {
        for (ScheduledFuture<?> f : futures.values()) {
            f.cancel(false);
        }
        futures.clear();
        tasks.clear();
        tasks.putAll(map);
        for (String key : map.keySet()) {
            map.get(key).callback.onRefresh();
            schedule(key);
        }
    }

    public void onSuccess(String key) {
        restart(key);
    }

    public void onFailure(String key) {
        restart(key);
    }

    private synchronized void restart(String key) {
        ScheduledFuture<?> f = futures.remove(key);
        if (f != null) {
            f.cancel(false);
        }
        schedule(key);
    }

    private void schedule(String key) {
        final RefreshTask task = tasks.get(key);
        if (task != null && task.interval > 0) {
            futures.put(key, timer.scheduleWithFixedDelay(() -> task.callback.onRefresh(),
                    task.interval, task.interval, TimeUnit.MILLISECONDS));
        }
    }
}
