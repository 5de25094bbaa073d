/*
 * Each subclass turns its records into a JSON array when it is built. start() sends them on the
 * calling thread and blocks while the network answers. It then stores the result under the
 * object's lock and hands it to whichever listener and callback are set. load and setCallback may
 * come before or after start. A result with no listener yet stays until one is given.
 */
package com.anythink.core.common.net.batch;

import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.core.common.cache.sync.pool.task.record.JsonRecord;
import com.anythink.core.common.net.LoadListener;
import com.anythink.core.common.sdk.SdkConfig;
import com.anythink.core.settings.AppSettings;
import com.anythink.core.settings.SettingsProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The sending that every upload request shares. start() POSTs the records as JSON, with the mode,
 * to the channel's address from the app's settings (the default settings when the app has none),
 * in chunks of the limit when one is set. An answer that is not 2xx, or none, is a failure.
 * load(id, listener) and setCallback(callback) say who hears the result; a result that is ready
 * before its listener is set waits for it.
 */
public class Dispatch {

    /**
     * onSuccess gets the last chunk's HTTP status as an Integer, or null when no chunk was sent;
     * onFailure gets whatever stopped start.
     */
    public interface Callback {
        void onSuccess(Object obj);

        void onFailure(Throwable th);
    }

    private final Context context;
    private final String channel;
    private final JSONArray records;
    private int mode;
    /**
     * Zero or less means the records go in one request.
     */
    private int limit;
    /**
     * Stays false until start ends, and until then deliver tells no one.
     */
    private boolean done;
    private Integer answer;
    private Throwable error;
    private int requestId;
    private LoadListener listener;
    private Callback callback;

    protected Dispatch(Context context, String channel, int mode, JSONArray records) {
        this.context = context;
        this.channel = channel;
        this.mode = mode;
        this.records = records;
    }

    public final void setOption(int mode, int limit) {
        this.mode = mode;
        this.limit = limit;
    }

    public final void start() {
        Integer answer = null;
        Throwable error = null;
        try {
            // With limit 2 and 5 records, size is 2 and the chunks are 0-1, 2-3 and 4, so three
            // posts are made; with limit 0 all 5 go in one post; with no records nothing is sent,
            // and the upload still counts as a success with a null answer.
            int size = limit > 0 ? limit : records.length();
            // The first chunk that fails ends the upload.
            for (int i = 0; i < records.length(); i += size) {
                JSONArray chunk = new JSONArray();
                for (int j = i; j < Math.min(i + size, records.length()); j++) {
                    chunk.put(records.get(j));
                }
                answer = post(chunk);
            }
        } catch (Throwable t) {
            error = t;
        }
        // The result is stored under the lock before deliver runs, so a load or setCallback on
        // another thread sees done and the result together.
        synchronized (this) {
            this.answer = answer;
            this.error = error;
            done = true;
        }
        deliver();
    }

    public final void load(int requestId, LoadListener listener) {
        synchronized (this) {
            this.requestId = requestId;
            this.listener = listener;
        }
        deliver();
    }

    public final void setCallback(Callback callback) {
        synchronized (this) {
            this.callback = callback;
        }
        deliver();
    }

    private void deliver() {
        LoadListener l;
        Callback c;
        synchronized (this) {
            if (!done) {
                return;
            }
            l = listener;
            c = callback;
            // Clearing both inside the lock means each listener and callback is told at most once,
            // even when start and load run at the same time.
            listener = null;
            callback = null;
        }
        if (l != null) {
            if (error == null) {
                l.onLoadFinish(requestId, answer);
            } else {
                // A throwable with no message gives the text "null"; the AdError has an empty code
                // and the throwable's toString as its description.
                l.onLoadError(requestId, String.valueOf(error.getMessage()), new AdError("", String.valueOf(error)));
            }
        }
        if (c != null) {
            if (error == null) {
                c.onSuccess(answer);
            } else {
                c.onFailure(error);
            }
        }
    }

    private int post(JSONArray chunk) throws JSONException, IOException {
        // Settings are read again for every chunk, using the app id from SdkConfig.
        AppSettings settings = SettingsProvider.getInstance(context).getSettings(SdkConfig.getInstance().getAppId());
        if (settings == null) {
            settings = SettingsProvider.getDefault();
        }
        JSONObject body = new JSONObject();
        body.put("mode", mode);
        body.put("records", chunk);
        // A channel missing from the settings gives an empty address, and the URL built from it
        // throws, so the upload fails.
        HttpURLConnection conn = (HttpURLConnection) new URL(settings.getAddress(channel)).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // For example 200 or 204 pass, while 302 or 500 throw, and start's catch records the
            // failure.
            if (code / 100 != 2) {
                throw new IOException(channel + " upload answered " + code);
            }
            return code;
        } finally {
            // Disconnects even when the status check throws.
            conn.disconnect();
        }
    }

    /**
     * Each content as the JSON object it holds, or as plain text when it holds none.
     */
    protected static JSONArray fromStrings(List<String> contents) {
        // For example, {"a":1} goes in as an object, while abc or [1] go in as plain strings, in
        // the same order as the list.
        JSONArray array = new JSONArray();
        for (String content : contents) {
            try {
                array.put(new JSONObject(content));
            } catch (JSONException e) {
                array.put(content);
            }
        }
        return array;
    }

    protected static JSONArray fromRecords(List<JsonRecord> records) {
        JSONArray array = new JSONArray();
        for (JsonRecord record : records) {
            array.put(record.getContentJson());
        }
        return array;
    }
}
