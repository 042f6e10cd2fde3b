package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LruCache is a size based cache.
 * 
 * The cache can be initialized with a custom {@link SizeEstimator} that returns
 * the estimated (approximate) size of each item. Objects added to the
 * cache that are already present in the cache will keep their new cache size
 * estimated by the custom estimator.
 * 
 * When the estimated total size exceeds the maximum, the least recently used
 * item is removed from the cache.
 * 
 *
 * @param <K>
 *            - the key
 * @param <V>
 *            - the value
 */
public class LruCache<K, V> {

	public static interface SizeEstimator<V> {
		public int sizeOf(V value);
	}

	private final SizeEstimator<V> estimator;

	public static class UniformItemEsimator<V> implements SizeEstimator<V> {
		@Override
		public int sizeOf(V object) {
			return 1;
		}
	}

	/**
	 * Default LinkedHashMap keeps insertion order, so the eldest entry is the least recently put.
	 * Recency comes only from get(), which removes and re-puts the entry.
	 */
	private LinkedHashMap<K, V> cacheMap = new LinkedHashMap<K, V>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// Runs once after each put and evicts at most one entry. If one large value is added,
			// current can stay above max until later puts.
			boolean result = current > max;
			if (result) {
				int size = estimator.sizeOf(eldest.getValue());
				Logger.logDebug("LruCache - Peak reached at " + size() +" items, size: " + current + ">" + max + ", removing: [" + eldest.getKey() + ", " + eldest.getValue() + "] to gain:" + size);
				current -= size;
			}
			return result;
		}
	};

	private long current;
	private long max;

	public LruCache(long maxSize, SizeEstimator<V> estimator) {
		this.max = maxSize;
		this.estimator = estimator;
	}

	/**
	 * Every item counts as 1, so maxCount is an item limit. With 20, the 21st distinct put gives
	 * 21 > 20 and evicts the eldest.
	 */
	public LruCache(long maxCount) {
		this(maxCount, new UniformItemEsimator<V>());
	}

	public V put(K key, V value) {

		// If we use the same key twice, remove the old item first
		// so its size is subtracted and the new value is
		// re-inserted as the most recent entry.
		V old = remove(key);

		// The size is added before cacheMap.put, so removeEldestEntry already sees the new total.
		current += estimator.sizeOf(value);
		cacheMap.put(key, value);

		return old;
	}

	/**
	 * Returns the cached value and marks it as the most recently used.
	 * 
	 * @param key
	 * @return the cached value or <code>null</code>
	 */
	public V get(K key) {
		V value = remove(key);
		if (value == null)
			return null;

		// re-add the object as the most recent entry
		put(key, value);
		return value;
	}
	
	/**
	 * Reads without changing recency, unlike get().
	 */
	public V justGet(K key){
		return cacheMap.get(key);
	}

	public V remove(K key) {
		V old = cacheMap.remove(key);
		// A missing key leaves current unchanged. sizeOf must return the same value for a value as
		// when it was added, or current drifts.
		if (old != null)
			current -= estimator.sizeOf(old);
		return old;
	}

	public long cacheSize() {
		return current;
	}

	public int size() {
		return cacheMap.size();
	}

	public void clear() {
		cacheMap.clear();
		current = 0;
	}
}
