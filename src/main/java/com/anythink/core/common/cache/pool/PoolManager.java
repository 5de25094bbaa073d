/*
 * Funnels ad and impression events through two pools of reusable tasks, and offers static triggers
 * for uploading what is stored. submitAd and submitImpression each borrow a task, run it on the
 * calling thread and hand it back in a finally block; the tasks persist the event and may start an
 * upload themselves. flushReports and flushAds build a fresh sender on every call, so no sender
 * state is shared between flushes.
 */
package com.anythink.core.common.cache.pool;

import com.anythink.core.common.cache.pool.task.AdTask;
import com.anythink.core.common.cache.pool.task.ImpressionTask;
import com.anythink.core.common.cache.pool.task.sender.AdSender;
import com.anythink.core.common.cache.pool.task.sender.ReportSender;
import com.anythink.core.common.cache.sync.pool.task.util.ObjectPool;
import com.anythink.core.common.model.AdData;
import com.anythink.core.common.model.ImpressionData;

public class PoolManager {

    private final ObjectPool<AdTask> adPool = new ObjectPool<>(new ObjectPool.Factory<AdTask>() {
        @Override
        public AdTask create() {
            return createAdTask();
        }
    });
    private final ObjectPool<ImpressionTask> impressionPool = new ObjectPool<>(new ObjectPool.Factory<ImpressionTask>() {
        @Override
        public ImpressionTask create() {
            return createImpressionTask();
        }
    });

    // AdTask 的工厂方法
    private static AdTask createAdTask() {
        return new AdTask();
    }

    // ImpressionTask 的工厂方法
    private static ImpressionTask createImpressionTask() {
        return new ImpressionTask();
    }

    public static PoolManager getInstance() {
        if (instance == null) {
            synchronized (PoolManager.class) {
                if (instance == null) {
                    instance = new PoolManager();
                }
            }
        }
        return instance;
    }

    private static PoolManager instance;
    private static final int POOL_SIZE = 5;

    /**
     * If adPool.get throws, task stays null and nothing is released; if processAd throws, the
     * finally block still returns the task before the exception propagates.
     */
    public final void submitAd(AdData ad) {
        AdTask task = null;
        try {
            task = adPool.get();
            task.processAd(ad);
        } finally {
            if (task != null) {
                adPool.release(task); // 每次处理完毕后释放任务
            }
        }
    }

    public final void submitImpression(int placementId, ImpressionData impressionData) {
        ImpressionTask task = null;
        try {
            task = impressionPool.get();
            // The id is set before processing because the done and pending lookups and the saved
            // content all read it from the task.
            task.setPlacementId(placementId);
            task.processImpression(impressionData);
        } finally {
            if (task != null) {
                impressionPool.release(task); // 每次处理完毕后释放任务
            }
        }
    }

    private static void flushAll() {
        flushReports(false);
        flushAds();
    }

    public static void flushReports(boolean firstLoad) {
        new ReportSender().loadAll(firstLoad);
    }

    public static void flushAds() {
        new AdSender().loadAll();
    }
}
