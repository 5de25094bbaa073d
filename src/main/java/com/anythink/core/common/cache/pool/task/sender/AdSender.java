/*
 * Uploads stored ad-request rows and then removes or flags them according to the outcome. loadAll
 * queries the request store, collects each row's content string and picks the transport from the
 * app settings. Mode 1 sends a batch request; any other mode sends a direct network request with
 * that mode, and mode 0 is used when no settings exist. Both transports report back into callbacks
 * that act on the rows kept in records, so one sender should serve one upload.
 */
package com.anythink.core.common.cache.pool.task.sender;

import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.core.common.config.sync.BackgroundSync;
import com.anythink.core.common.config.sync.ConfigLoader;
import com.anythink.core.common.cache.sync.pool.task.record.RequestRecord;
import com.anythink.core.common.cache.sync.store.RequestStore;
import com.anythink.core.common.db.DbHelper;
import com.anythink.core.common.net.LoadListener;
import com.anythink.core.common.net.NetworkRequest;
import com.anythink.core.common.net.batch.AdBatchRequest;
import com.anythink.core.common.net.batch.Dispatch;
import com.anythink.core.common.sdk.SdkConfig;
import com.anythink.core.settings.AppSettings;
import com.anythink.core.settings.SettingsProvider;

import java.util.ArrayList;
import java.util.List;

public class AdSender {

    private final String tag = "AdSender";

    private Context context;
    /**
     * Set by loadAll and read later by the callbacks; a second loadAll on the same instance would
     * replace the list that the earlier request's callbacks work on.
     */
    List<RequestRecord> records;

    public AdSender() {
        this.context = SdkConfig.getInstance().getContext();
    }

    public final void loadAll() {
        // Before SDK initialisation nothing is queried or sent, and the rows stay stored for a
        // later flush.
        if (!SdkConfig.getInstance().isInitialized()) {
            return;
        }
        RequestStore store = RequestStore.getInstance(DbHelper.getInstance(context));
        // Only the content strings are sent; the full records are kept so that the outcome can
        // delete or flag exactly these rows.
        this.records = store.query(BackgroundSync.getStats().getPendingDa());
        if (records != null && !records.isEmpty()) {
            List<String> elements = new ArrayList<>();
            for (RequestRecord requestRecord : records) {
                elements.add(requestRecord.content);
            }
            AppSettings settings = SettingsProvider.getInstance(context).getSettings(SdkConfig.getInstance().getAppId());
            if (settings != null) {
                if (settings.getMode() != 1) {
                    NetworkRequest request = new NetworkRequest(context, settings.getMode(), elements);
                    request.start();
                    request.load(0, loadListener);
                } else {
                    // The callback is attached after start, whereas the direct path passes its
                    // listener to load.
                    AdBatchRequest request = new AdBatchRequest(elements);
                    request.setOption(1, settings.getLimit());
                    request.start();
                    request.setCallback(resultCallback);
                }
            } else {
                NetworkRequest request = new NetworkRequest(context, 0, elements);
                request.start();
                request.load(0, loadListener);
            }
        }
    }

    private Dispatch.Callback resultCallback = new Dispatch.Callback() {

        // Success deletes the sent rows and reports success under "da" even when records is null;
        // failure flags the rows and reports only when records is set.
        @Override
        public final void onSuccess(Object obj) {
            if (records != null) {
                RequestStore store = RequestStore.getInstance(DbHelper.getInstance(context));
                store.delete(records);
            }
            ConfigLoader.getInstance().onSuccess("da");
        }

        @Override
        public final void onFailure(Throwable th) {
            if (records != null) {
                RequestStore store = RequestStore.getInstance(DbHelper.getInstance(context));
                store.markFailed(records);
                ConfigLoader.getInstance().onFailure("da");
            }
        }
    };

    private LoadListener loadListener = new LoadListener() {

        @Override
        public final void onLoadFinish(int requestId, Object o) {
            if (records != null) {
                RequestStore store = RequestStore.getInstance(DbHelper.getInstance(context));
                store.delete(records);
            }
            ConfigLoader.getInstance().onSuccess("da");
        }

        @Override
        public final void onLoadError(int requestId, String error, AdError adError) {
            if (records != null) {
                RequestStore store = RequestStore.getInstance(DbHelper.getInstance(context));
                store.markFailed(records);
                ConfigLoader.getInstance().onFailure("da");
            }
        }

        // A cancelled load leaves the rows neither deleted nor flagged.
        @Override
        public final void onLoadCanceled(int requestId) {

        }

        @Override
        public final void onLoadStart(int requestId) {

        }
    };
}
