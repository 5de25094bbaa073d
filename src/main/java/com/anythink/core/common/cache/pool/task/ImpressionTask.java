/*
 * Stores an impression report for a placement and starts a report upload when that placement and
 * the impression's ad type are listed as pending. The caller sets placementId first. Unless the tk
 * switch is off, processImpression then skips events already listed as done and saves the
 * impression's value for that placement into the impression store. On a pending hit it flushes
 * through ReportSender. The done and pending maps come from BackgroundSync.getStats() and are
 * keyed by the placement id as a decimal string.
 */
package com.anythink.core.common.cache.pool.task;

import android.text.TextUtils;

import com.anythink.core.common.config.sync.BackgroundSync;
import com.anythink.core.common.cache.sync.pool.task.record.JsonRecord;
import com.anythink.core.common.cache.pool.task.sender.ReportSender;
import com.anythink.core.common.cache.sync.store.ImpressionStore;
import com.anythink.core.common.db.DbHelper;
import com.anythink.core.common.model.ImpressionData;

import java.util.List;
import java.util.Map;

public class ImpressionTask extends BaseTask<ImpressionData> {

    private final String tag = "ImpressionTask";

    private int placementId;
    /**
     * Passed to ReportSender.loadAll on flush; processImpression sets it to false just before it
     * flushes, so the flushes it starts always pass false.
     */
    private boolean firstLoad = true;

    public ImpressionTask() {
    }

    /**
     * The value -1 differs from the field's initial 0, so a reset task and a fresh one look up
     * different keys ("-1" versus "0") until setPlacementId is called.
     */
    @Override
    public final void reset() {
        placementId = -1;
        firstLoad = true;
    }

    @Override
    protected final boolean isDone(ImpressionData impressionData) {
        return hasDoneImpression(impressionData);
    }

    @Override
    protected final boolean isPending(ImpressionData impressionData) {
        return hasPendingImpression(impressionData);
    }

    @Override
    protected final void save(ImpressionData data) {
        saveRecord(data);
    }

    @Override
    public final void process(ImpressionData impressionData) {
        processImpression(impressionData);
    }

    public final void processImpression(ImpressionData impressionData) {
        if (BackgroundSync.getInstance().isTkDisabled()) {
            return;
        }
        if (!isDone(impressionData)) {
            save(impressionData);
            if (isPending(impressionData)) {
                firstLoad = false;
                flush();
            }
        }
    }

    @Override
    protected final void flush() {
        if (BackgroundSync.getInstance().isTkDisabled()) {
            return;
        }
        ReportSender sender = new ReportSender();
        sender.loadAll(firstLoad);
    }

    private void saveRecord(ImpressionData impressionData) {
        if (BackgroundSync.getInstance().isTkDisabled()) {
            return;
        }
        try {
            JsonRecord record = new JsonRecord();
            // The stored content is whatever getValue returns for the current placementId, so
            // setPlacementId must run first; a null result throws inside the try and nothing is
            // saved.
            record.content = impressionData.getValue(placementId).toString();
            if (TextUtils.isEmpty(record.content)) {
                return;
            }
            ImpressionStore store = ImpressionStore.getInstance(DbHelper.getInstance(context));
            store.insert(record);
        } catch (Throwable t) {
        }
    }

    @Override
    protected final boolean isDisabled() {
        return BackgroundSync.getInstance().isTkDisabled();
    }

    public final void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    private boolean hasPendingImpression(ImpressionData impressionData) {
        Map<String, List<Integer>> pendingImpressions = BackgroundSync.getStats().getPendingImpressions();
        // The int becomes the map key by string concatenation, so placement 42 looks up "42". The
        // rest mirrors hasDoneImpression: an unparsable ad type, a missing key or a null list all
        // end in false.
        String placementId = "" + this.placementId;
        String adTypeStr = impressionData.getAdType();
        if (adTypeStr == null || adTypeStr.isEmpty()) {
            return false;
        }
        try {
            int adType = Integer.parseInt(adTypeStr);
            if (!pendingImpressions.containsKey(placementId)) {
                return false;
            }
            List<Integer> adTypeList = pendingImpressions.get(placementId);
            return adTypeList.contains(adType);
        } catch (Throwable th) {
        }
        return false;
    }

    private boolean hasDoneImpression(ImpressionData impressionData) {
        Map<String, List<Integer>> doneImpressions = BackgroundSync.getStats().getDoneImpressions();
        String placementId = "" + this.placementId;
        String adTypeStr = impressionData.getAdType();
        if (adTypeStr == null || adTypeStr.isEmpty()) {
            return false;
        }
        try {
            int adType = Integer.parseInt(adTypeStr);
            if (!doneImpressions.containsKey(placementId)) {
                return false;
            }
            List<Integer> adTypeList = doneImpressions.get(placementId);
            return adTypeList.contains(adType);
        } catch (Throwable th) {
        }
        return false;
    }
}
