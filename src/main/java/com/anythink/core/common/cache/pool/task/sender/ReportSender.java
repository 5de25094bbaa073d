/*
 * Uploads stored impression reports and deletes or flags them depending on the result. loadAll
 * queries the impression store with the pending tk value and the firstLoad flag, then chooses
 * transports by settings mode. Mode 1 sends a batch, mode 2 sends both a waterfall request and a
 * batch over the same rows, any other mode sends a waterfall request, and missing settings send a
 * waterfall request with mode 0. Every transport reports into the same pair of callbacks, which
 * operate on the shared records list.
 */
package com.anythink.core.common.cache.pool.task.sender;

import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.core.common.config.sync.BackgroundSync;
import com.anythink.core.common.config.sync.ConfigLoader;
import com.anythink.core.common.cache.sync.pool.task.record.JsonRecord;
import com.anythink.core.common.cache.sync.store.ImpressionStore;
import com.anythink.core.common.db.DbHelper;
import com.anythink.core.common.net.LoadListener;
import com.anythink.core.common.net.WaterfallRequest;
import com.anythink.core.common.net.batch.Dispatch;
import com.anythink.core.common.net.batch.TkBatchRequest;
import com.anythink.core.common.sdk.SdkConfig;
import com.anythink.core.settings.AppSettings;
import com.anythink.core.settings.SettingsProvider;

import java.util.List;

public class ReportSender {

    private final String tag = "ReportSender";

    private Context context;
    /**
     * Shared between loadAll and the callbacks; it holds the rows from the latest query on this
     * instance.
     */
    List<JsonRecord> records;

    public ReportSender() {
        this.context = SdkConfig.getInstance().getContext();
    }

    public final void loadAll(boolean firstLoad) {
        if (!SdkConfig.getInstance().isInitialized()) {
            return;
        }
        ImpressionStore store = ImpressionStore.getInstance(DbHelper.getInstance(context));
        // firstLoad is forwarded unchanged to the store query; PoolManager.flushReports passes its
        // caller's value, while ImpressionTask passes false.
        records = store.query(BackgroundSync.getStats().getPendingTk(), firstLoad);
        if (records != null && !records.isEmpty()) {
            AppSettings settings = SettingsProvider.getInstance(context).getSettings(SdkConfig.getInstance().getAppId());
            if (settings != null) {
                switch (settings.getMode()) {
                    // Writing default first does not change matching: Java selects case 1 or case
                    // 2 by value, and default only catches the other modes, for example mode 0 or
                    // 3.
                    default: {
                        WaterfallRequest request = new WaterfallRequest(context, settings.getMode(), records);
                        request.start();
                        request.load(0, loadListener);
                        break;
                    }
                    case 1: {
                        TkBatchRequest request = new TkBatchRequest(records);
                        request.setOption(1, settings.getLimit());
                        request.start();
                        request.setCallback(resultCallback);
                        break;
                    }
                    // Both requests report to this sender, so with mode 2 the callbacks can run
                    // once per request for the same records, deleting or flagging them and
                    // notifying ConfigLoader each time.
                    case 2: {
                        WaterfallRequest request = new WaterfallRequest(context, settings.getMode(), records);
                        request.start();
                        request.load(0, loadListener);

                        // This batch takes option 2 instead of 1, with the same settings limit.
                        TkBatchRequest batchRequest = new TkBatchRequest(records);
                        batchRequest.setOption(2, settings.getLimit());
                        batchRequest.start();
                        batchRequest.setCallback(resultCallback);
                        break;
                    }
                }
            } else {
                WaterfallRequest request = new WaterfallRequest(context, 0, records);
                request.start();
                request.load(0, loadListener);
            }
        }
    }

    private Dispatch.Callback resultCallback = new Dispatch.Callback() {

        // Unlike AdSender, success is reported to ConfigLoader only when records is set.
        @Override
        public final void onSuccess(Object obj) {
            if (records != null) {
                ImpressionStore store = ImpressionStore.getInstance(DbHelper.getInstance(context));
                store.delete(records);
                ConfigLoader.getInstance().onSuccess("tk");
            }
        }

        @Override
        public final void onFailure(Throwable th) {
            if (records != null) {
                ImpressionStore store = ImpressionStore.getInstance(DbHelper.getInstance(context));
                store.markFailed(records);
                ConfigLoader.getInstance().onFailure("tk");
            }
        }
    };

    private LoadListener loadListener = new LoadListener() {

        @Override
        public final void onLoadFinish(int requestId, Object o) {
            if (records != null) {
                ImpressionStore store = ImpressionStore.getInstance(DbHelper.getInstance(context));
                store.delete(records);
                ConfigLoader.getInstance().onSuccess("tk");
            }
        }

        @Override
        public final void onLoadError(int requestId, String error, AdError adError) {
            if (records != null) {
                ImpressionStore store = ImpressionStore.getInstance(DbHelper.getInstance(context));
                store.markFailed(records);
                ConfigLoader.getInstance().onFailure("tk");
            }
        }

        // Cancellation and start need no action, and the rows stay as they are.
        @Override
        public final void onLoadCanceled(int requestId) {

        }

        @Override
        public final void onLoadStart(int requestId) {

        }
    };
}
