package com.anythink.core.common.cache.sync.pool.task.util;

import java.util.ArrayDeque;

/**
 * Hands out free objects for reuse, making a new one from the factory when none is free.
 */
public class ObjectPool<T> {

    public interface Factory<T> {
        T create();
    }

    private final Factory<T> factory;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public ObjectPool(Factory<T> factory) {
        this.factory = factory;
    }

    public synchronized T get() {
        T t = free.poll();
        return t != null ? t : factory.create();
    }

    public synchronized void release(T t) {
        free.push(t);
    }
}
