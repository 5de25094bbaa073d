/*
 * Executors shared by the SDK's internal parts.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors {
    /**
     * One thread for short background work, such as cancelling a download; tasks run in the order posted.
     */
    public static final ExecutorService background = Executors.newSingleThreadExecutor();

    private AppExecutors() {
    }
}
