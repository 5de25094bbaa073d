/*
 * Contract shared by the pooled event tasks: process is the entry point, and the subclasses build
 * it from isDone, save, isPending and flush. The context and settings are read from singletons
 * when a task is constructed.
 */
package com.anythink.core.common.cache.pool.task;

import android.content.Context;

import com.anythink.core.common.sdk.SdkConfig;
import com.anythink.core.settings.AppSettings;
import com.anythink.core.settings.SettingsProvider;

public abstract class BaseTask<T> {

    protected Context context = SdkConfig.getInstance().getContext();
    protected AppSettings config = SettingsProvider.getDefault();

    public abstract void reset();

    public abstract void process(T t);

    protected abstract boolean isDone(T t);

    protected abstract boolean isPending(T t);

    protected abstract void save(T t);

    protected abstract void flush();

    protected abstract boolean isDisabled();
}
