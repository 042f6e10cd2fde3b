package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.helpers;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.FileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import si.garratia.inuit.android.ui.Utils;

/**
 * Class for handling files from cache.
 */
public class WDTFileCache {
    /**
     * File cache instance.
     */
    private FileCache fileCache;
    /**
     * Constructor.
     *
     * @param fileCache {@link FileCache}
     */
    public WDTFileCache(final FileCache fileCache) {
        this.fileCache = fileCache;
    }
    /**
     * Puts data to file cache for id.
     *
     * @param id     {@link String}
     * @param myData {@link InputStream}
     * @throws IOException
     */
    public void put(final String id, final InputStream myData) throws IOException {
        // Ids are always hashed with Utils.createHash, so put, get, getCacheAge and remove must
        // all hash the same way to find the same entry.
        String hash = Utils.createHash(id);
        fileCache.put(hash, myData);
    }
    /**
     * Gets the last-modified time of the cached file, or 0 if none.
     *
     * @param id {@link String}
     * @return long
     */
    public long getCacheAge(final String id) {
        String hash = Utils.createHash(id);
        File file = fileCache.getFile(hash);
        // File.lastModified is in milliseconds since the epoch; a missing file gives 0.
        return (file != null && file.exists()) ? file.lastModified() : 0L;
    }
    /**
     * Gets inputstream from file cache for id.
     *
     * @param id {@link String}
     * @return InputStream or null if cache is empty for id.
     * @throws IOException
     */
    public InputStream get(final String id) throws IOException {
        String hash = Utils.createHash(id);
        File file = fileCache.getFile(hash);
        // A missing entry yields null instead of an exception; the caller owns and closes the
        // returned stream.
        return (file != null && file.exists()) ? new FileInputStream(
                file) : null;
    }
    /**
     * Removes data from cache for id.
     *
     * @param id {@link String}
     * @return boolean
     */
    public boolean remove(final String id) {
        // Same hash as put, so removal matches entries stored for the raw id.
        String hash = Utils.createHash(id);
        return fileCache.remove(hash);
    }
}
