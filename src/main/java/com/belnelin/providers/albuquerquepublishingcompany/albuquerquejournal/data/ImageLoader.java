package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into image views.
 * 
 * Bitmaps are kept in memory ({@link LruCache}) and the downloaded files on
 * disk ({@link FileCache}). Downloads and decoding run on worker threads, and
 * the bitmap is set on the main thread only if the view still wants the same
 * url.
 */
public class ImageLoader {

	private static final int DISK_CACHE_SIZE = 20 * 1024 * 1024;
	private static final int WORKER_COUNT = 3;

	private static ImageLoader instance;

	private final LruCache<String, Bitmap> memoryCache;
	private final FileCache fileCache;
	private final ExecutorService executor;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ThreadLatch latch = new ThreadLatch();
	private final int defaultSize;

	/**
	 * The url each view wants now. A view reused for another url before its
	 * load finishes does not get the old bitmap.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	private ImageLoader(Context context) {
		// an eighth of the heap for decoded bitmaps
		memoryCache = new LruCache<String, Bitmap>(Runtime.getRuntime().maxMemory() / 8, new LruCache.SizeEstimator<Bitmap>() {
			@Override
			public int sizeOf(Bitmap value) {
				return value.getByteCount();
			}
		});
		fileCache = new FileCache(new File(context.getCacheDir(), "ImageLoader"), DISK_CACHE_SIZE);
		executor = Executors.newFixedThreadPool(WORKER_COUNT, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ImageLoader");
				thread.setDaemon(true);
				return thread;
			}
		});
		defaultSize = context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Shows the image of the url in the view: at once when it is in memory,
	 * otherwise when it has been loaded.
	 * 
	 * @param imageView
	 * @param url
	 *            - http(s) or file url
	 */
	public void setImage(final ImageView imageView, final String url) {
		views.put(imageView, url);

		Bitmap bitmap;
		synchronized (memoryCache) {
			bitmap = memoryCache.get(url);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}

		final int size = getRequiredSize(imageView);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					latch.await();
				} catch (InterruptedException e) {
					return;
				}
				if (!url.equals(views.get(imageView))) {
					return;
				}
				final Bitmap loaded = loadBitmap(url, size);
				if (loaded == null) {
					return;
				}
				synchronized (memoryCache) {
					memoryCache.put(url, loaded);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Holds the workers while the list scrolls, so scrolling stays smooth.
	 * They go on when the list comes to rest.
	 */
	public void suspendOnScroll(RecyclerView recyclerView) {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					latch.resume();
				} else {
					latch.suspend();
				}
			}
		});
	}

	/**
	 * The larger side the view asked for in its layout params, or the screen
	 * width when it has none yet.
	 */
	private int getRequiredSize(ImageView imageView) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		int size = 0;
		if (params != null) {
			size = Math.max(params.width, params.height);
		}
		return size > 0 ? size : defaultSize;
	}

	private Bitmap loadBitmap(String url, int requiredSize) {
		try {
			File file = fileCache.getFile(createKey(url));
			if (!file.exists()) {
				InputStream in = new URL(url).openStream();
				try {
					fileCache.put(file.getName(), in);
				} finally {
					in.close();
				}
			}
			return decodeFile(file, requiredSize);
		} catch (IOException e) {
			Logger.logWarning("ImageLoader - cannot load " + url + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Decodes the file scaled down by a power of two, to the smallest scale that
	 * still is at least the required size.
	 */
	private Bitmap decodeFile(File file, int requiredSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);

		int sampleSize = 1;
		int largest = Math.max(bounds.outWidth, bounds.outHeight);
		while (largest / (sampleSize * 2) >= requiredSize) {
			sampleSize *= 2;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private static String createKey(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder key = new StringBuilder();
			for (byte b : digest.digest(url.getBytes("UTF-8"))) {
				key.append(String.format("%02x", b));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			return String.valueOf(url.hashCode());
		}
	}
}
