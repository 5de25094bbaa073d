/*
 * Records an ad event in the request store and starts an upload when the event's unit and type are
 * listed as pending. processAd is the entry point: unless the da switch is off, it stamps the
 * event with the current time and skips it if its unit and type are already listed as done.
 * Otherwise it saves the event, then checks the pending list and, on a hit, runs AdSender over the
 * stored rows. The done and pending checks read maps from BackgroundSync.getStats() that are keyed
 * by unitId and hold integer ad types.
 */
package com.anythink.core.common.cache.pool.task;

import android.text.TextUtils;

import com.anythink.core.common.config.sync.BackgroundSync;
import com.anythink.core.common.cache.sync.pool.task.record.RequestRecord;
import com.anythink.core.common.cache.pool.task.sender.AdSender;
import com.anythink.core.common.cache.sync.store.RequestStore;
import com.anythink.core.common.db.DbHelper;
import com.anythink.core.common.model.AdData;

import java.util.List;
import java.util.Map;

public class AdTask extends BaseTask<AdData> {

    private final String tag = "AdTask";

    @Override
    public final void reset() {

    }

    @Override
    protected final boolean isDone(AdData adData) {
        return hasDoneAd(adData);
    }

    @Override
    protected final boolean isPending(AdData adData) {
        return hasPendingAd(adData);
    }

    @Override
    protected final void save(AdData data) {
        saveRecord(data);
    }

    @Override
    public final void process(AdData adData) {
        processAd(adData);
    }

    public final void processAd(AdData ad) {
        if (BackgroundSync.getInstance().isDaDisabled()) {
            return;
        }
        // The timestamp is overwritten with the current epoch milliseconds, so any value the
        // caller set is replaced before serialisation.
        ad.timestamp = String.valueOf(System.currentTimeMillis());
        if (!isDone(ad)) {
            // Saving comes before the pending check so that, when flush runs, the new row is
            // already in the store the sender queries.
            save(ad);
            if (isPending(ad)) {
                flush();
            }
        }
    }

    @Override
    protected final void flush() {
        if (BackgroundSync.getInstance().isDaDisabled()) {
            return;
        }
        AdSender sender = new AdSender();
        sender.loadAll();
    }

    private void saveRecord(AdData ad) {
        if (BackgroundSync.getInstance().isDaDisabled()) {
            return;
        }
        try {
            RequestRecord record = new RequestRecord();
            record.content = ad.toJson().toString();
            // An empty serialisation is not stored, and any exception from toJson or the insert is
            // swallowed, so a failed save only means the event is not queued.
            if (TextUtils.isEmpty(record.content)) {
                return;
            }
            RequestStore store = RequestStore.getInstance(DbHelper.getInstance(context));
            store.insert(record);
        } catch (Throwable t) {
        }
    }

    @Override
    protected final boolean isDisabled() {
        return BackgroundSync.getInstance().isDaDisabled();
    }

    /**
     * True only when unitId has a list in the pending map and that list holds adType parsed as an
     * int. A null, empty or non-numeric adType counts as not pending.
     */
    private static boolean hasPendingAd(AdData ad) {
        Map<String, List<Integer>> pendingAds = BackgroundSync.getStats().getPendingAds();
        String placementId = ad.unitId;
        String adTypeStr = ad.adType;
        if (adTypeStr == null || adTypeStr.isEmpty()) {
            return false;
        }
        try {
            int adType = Integer.parseInt(adTypeStr);
            if (!pendingAds.containsKey(placementId)) {
                return false;
            }
            List<Integer> adTypeList = pendingAds.get(placementId);
            return adTypeList.contains(adType);
        } catch (Throwable th) {
        }
        return false;
    }

    /**
     * Same lookup as hasPendingAd but against the done map. For unitId "u1", adType "3" and a done
     * entry "u1" → [1, 3], the parse gives 3 and the result is true; adType "x" throws on parse
     * and yields false.
     */
    private static boolean hasDoneAd(AdData ad) {
        Map<String, List<Integer>> doneAds = BackgroundSync.getStats().getDoneAds();
        String placementId = ad.unitId;
        String adTypeStr = ad.adType;
        if (adTypeStr == null || adTypeStr.isEmpty()) {
            return false;
        }
        try {
            int adType = Integer.parseInt(adTypeStr);
            if (!doneAds.containsKey(placementId)) {
                return false;
            }
            List<Integer> adTypeList = doneAds.get(placementId);
            return adTypeList.contains(adType);
        } catch (Throwable th) {
        }
        return false;
    }
}
