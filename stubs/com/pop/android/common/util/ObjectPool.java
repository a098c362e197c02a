// Stand-in for the maker's common library: a pool that keeps released objects for reuse.
package com.pop.android.common.util;

import java.util.ArrayDeque;

public class ObjectPool<T> {
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public synchronized void release(T object) {
        free.push(object);
    }
}
