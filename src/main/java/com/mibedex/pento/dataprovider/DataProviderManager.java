/*
 * Keeps a process-wide registry of data providers keyed by getDataProviderKey. Each provider is
 * held through a WeakReference, so the registry alone does not keep it alive. init must run first,
 * because put and clear use the map it creates without checking for null.
 */
package com.mibedex.pento.dataprovider;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DataProviderManager {
    /**
     * init wraps this map in Collections.synchronizedMap. Registering a second provider with the
     * same key replaces the first.
     */
    private static Map<String, WeakReference<BaseDataProvider>> mDataProviderMap;

    public static void init() {
        mDataProviderMap = new HashMap<String, WeakReference<BaseDataProvider>>();
        mDataProviderMap = Collections.synchronizedMap(mDataProviderMap);
    }

    public static void putDataProvider(BaseDataProvider dataProvider) {
        mDataProviderMap.put(dataProvider.getDataProviderKey(), new WeakReference<>(dataProvider));
    }

    public static synchronized void removeDataProvider(BaseDataProvider dataProvider) {
        if (dataProvider != null) {
            String key = dataProvider.getDataProviderKey();
            removeDataProvider(key);
        }
    }
    public static synchronized void removeDataProvider(String key) {
        if (key != null && mDataProviderMap != null)
            mDataProviderMap.remove(key);
    }
    public static void clearDataProvider() {
        mDataProviderMap.clear();
    }

    public static BaseDataProvider getDataProvider(String key) {
        // Returns null when the map is uninitialised, when the key is absent, or when the provider
        // has already been garbage-collected.
        return mDataProviderMap != null && mDataProviderMap.get(key) != null ? mDataProviderMap.get(key).get() : null;
    }
}
