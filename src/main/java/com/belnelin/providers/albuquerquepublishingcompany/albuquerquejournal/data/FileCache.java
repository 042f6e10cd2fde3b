package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * FileCache is a size based cache on disk.
 * 
 * Every key is stored as one file in the cache directory. Keys must be valid
 * file names; callers pass hashes.
 * 
 * When the total size of the files exceeds the maximum, the files modified
 * longest ago are deleted.
 */
public class FileCache {

	private final File dir;
	private final long maxSize;

	/**
	 * @param dir
	 *            - the cache directory, created when missing
	 * @param maxSize
	 *            - the maximum total size in bytes
	 */
	public FileCache(File dir, int maxSize) {
		this.dir = dir;
		this.maxSize = maxSize;
		dir.mkdirs();
	}

	/**
	 * Writes the stream to the file of the key. The data goes to a temporary
	 * file first, so a reader never sees a half written entry.
	 * 
	 * @param key
	 * @param data
	 *            - read to its end; the caller closes it
	 * @throws IOException
	 */
	public void put(String key, InputStream data) throws IOException {
		dir.mkdirs();
		File tmp = new File(dir, key + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = data.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			out.close();
		}
		File file = new File(dir, key);
		file.delete();
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("FileCache - cannot store " + key);
		}
		trim();
	}

	/**
	 * Returns the file of the key. The file may not exist.
	 * 
	 * @param key
	 * @return the file for the key, never <code>null</code>
	 */
	public File getFile(String key) {
		return new File(dir, key);
	}

	/**
	 * @param key
	 * @return <code>true</code> if a file was deleted
	 */
	public boolean remove(String key) {
		return new File(dir, key).delete();
	}

	/**
	 * Deletes the files modified longest ago until the total fits the maximum.
	 */
	private synchronized void trim() {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		if (total <= maxSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long diff = a.lastModified() - b.lastModified();
				return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
			}
		});
		for (int i = 0; i < files.length && total > maxSize; i++) {
			long size = files[i].length();
			if (files[i].delete()) {
				Logger.logDebug("FileCache - size " + total + ">" + maxSize + ", removed: " + files[i].getName());
				total -= size;
			}
		}
	}
}
