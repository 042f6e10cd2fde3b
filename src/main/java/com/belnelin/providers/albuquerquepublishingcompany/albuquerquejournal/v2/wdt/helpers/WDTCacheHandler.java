package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.helpers;

import android.content.Context;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.FileCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handler responsible for writing and reading
 * weather data files
 */
public class WDTCacheHandler {
    /** Maximum cache size in bytes. */
    private static final int CACHE_SIZE = 10 * 1024 * 1024;
    /** Weather cache name. */
    private static final String CACHE_NAME = "WDTFileCache";
    /** Weather cache instance. */
    private WDTFileCache fileCache;
    /** Cache instance object. */
    private static WDTCacheHandler instance;
    /**
     * Gets WDTCacheHandler instance.
     *
     * @param ctx
     *        {@link Context}
     * @return {@link WDTCacheHandler}
     */
    public static WDTCacheHandler getInstance(final Context ctx) {
        // Lazily created on first call. Later calls return that instance and ignore ctx.
        if (instance != null) {
            return instance;
        } else {
            File cacheDir = ctx.getCacheDir();
            // Entries live in a "WDTFileCache" folder under the app cache directory, limited to 10
            // * 1024 * 1024 = 10,485,760 bytes.
            FileCache fileCache = new FileCache(
                    new File(cacheDir, CACHE_NAME), CACHE_SIZE);
            instance = new WDTCacheHandler(fileCache);
            return instance;
        }
    }
    /**
     * Constructor.
     *
     * @param fileCache
     *        {@link FileCache}
     */
    public WDTCacheHandler(final FileCache fileCache) {
        // The public constructor builds a separate handler outside the singleton. The wrapper
        // hashes every city id before it reaches FileCache.
        this.fileCache = new WDTFileCache(fileCache);
    }
    /**
     * Put data for city id to the cache.
     *
     * @param cityId
     *        city id
     * @param is
     *        inputstream
     */
    public boolean put(final String cityId, final InputStream is) {
        // An IOException is printed and reported as false rather than thrown.
        try {
            this.fileCache.put(cityId, is);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Get city weather data.
     *
     * @param cityId
     *        {@link String}
     * @return InputStream
     */
    public InputStream get(final String cityId) {
        // Null both when nothing is cached for the id and when reading fails. A non-null stream
        // must be closed by the caller.
        InputStream is = null;
        try {
            is = fileCache.get(cityId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }
    /**
     * Gets the last-modified time of the cached data in ms, or 0 if none.
     *
     * @param cityId
     *        {@link String}
     * @return long
     */
    public long getAge(final String cityId) {
        // Milliseconds since the epoch, or 0 when no file exists.
        return fileCache.getCacheAge(cityId);
    }
    /**
     * Removes cached data for city id.
     *
     * @param cityId
     *        {@link String}
     * @return boolean
     */
    public boolean remove(final String cityId) {
        return fileCache.remove(cityId);
    }
}
