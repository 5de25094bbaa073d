package com.anythink.core.common.config.sync;

import com.anythink.core.common.cache.pool.PoolManager;

/**
 * The "tk" refresh: flushes the stored reports, as forceRefresh flushes the ad records.
 */
final class RefreshRunnable implements Runnable {
    private final BackgroundSync sync;

    RefreshRunnable(BackgroundSync sync) {
        this.sync = sync;
    }

    @Override
    public void run() {
        try {
            if (!sync.isTkDisabled()) {
                PoolManager.flushReports(false);
            }
        } catch (Throwable ignore) { /* ignore */ }
    }
}
