package com.welvavik.moon.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads bitmaps from the app's assets on one background thread and returns results through
 * mainHandler.
 */
public class ImageLoader {
	// constants
	private static final String className = ImageLoader.class.getName();

	protected interface BitmapCache {
		Bitmap get(String key);

		void put(String key, Bitmap bitmap);

		boolean contains(String key);
	}

	public interface LoadCallback {
		void onLoaded(BitmapDrawable image);
	}

	final class LoadRequest {
		final String key;
		final LoadCallback callback;

		public LoadRequest(String key, LoadCallback callback) {
			this.key = key;
			this.callback = callback;
		}
	}

	protected static final class MemoryCache implements BitmapCache {
		/**
		 * Soft references let bitmaps be reclaimed under memory pressure, so contains can stay
		 * true after a bitmap is cleared. Callers check contains before get and treat null as a
		 * miss. The worker puts while the main thread reads, so each call holds the cache's lock.
		 */
		private final HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<>();

		public MemoryCache() {
		}

		@Override
		public final synchronized Bitmap get(String id) {
			return this.bitmaps.get(id).get();
		}

		@Override
		public final synchronized void put(String id, Bitmap bitmap) {
			this.bitmaps.put(id, new SoftReference<>(bitmap));
		}

		@Override
		public final synchronized boolean contains(String id) {
			return this.bitmaps.containsKey(id);
		}
	}

	final class LoadTask implements Runnable {
		@Override
		public final void run() {
			synchronized (this) {
				Bitmap decoded;

				// Drains the queue until it is empty. The thread then ends, and load starts a new
				// one for the next request. The end is decided under the lock load adds under, so
				// a request added meanwhile is never left in the queue.
				while (true) {
					final LoadRequest request;
					synchronized (pendingRequests) {
						if (pendingRequests.isEmpty()) {
							loaderRunning = false;
							break;
						}
						request = pendingRequests.remove(0);
					}
					if (request == null) {
						break;
					}

					if (cache.contains(request.key)) {
						decoded = cache.get(request.key);

						// A cleared reference falls through and the asset is decoded again.
						if (decoded != null) {
							mainHandler.post(new Runnable() {
								@Override
								public final void run() {
									if (request.callback != null) {
										// Re-read on the handler thread. If the bitmap was
										// reclaimed in between, the callback is not called.
										Bitmap decoded = cache.get(request.key);
										if (decoded != null) {
											request.callback.onLoaded(new BitmapDrawable(decoded));
										}
									}
								}
							});

							continue;
						}
					}

					Context _context = null;
					if (contextRef != null) {
						_context = contextRef.get();
					}

					// If the context has been collected, the request is dropped with no callback.
					if (_context != null)
					{
						InputStream decodable = null;
						// The key is an asset path. An asset that fails to open or read is skipped
						// with no callback, and the stream is closed even when decoding fails.
						try {
							decodable = _context.getResources().getAssets().open(request.key);
							try {
								decoded = BitmapDecoder.decode(decodable);

								if (decoded != null) {
									cache.put(request.key, decoded);

									final BitmapDrawable drawable = new BitmapDrawable(_context.getResources(), decoded);
									mainHandler.post(new Runnable() {
										@Override
										public final void run() {
											if (request.callback != null) {
												request.callback.onLoaded(drawable);
											}
										}
									});
								}
							} finally {
								decodable.close();
							}
						} catch (IOException _e) {
						}
					}
				}
			}
		}

		private LoadTask() {
		}
	}

	final BitmapCache cache;
	private final ArrayList<LoadRequest> pendingRequests;

	/**
	 * Bound to the looper of the thread that builds the loader, so create must run on a thread
	 * with a Looper. Callbacks run on that thread.
	 */
	private final Handler mainHandler = new Handler();
	private final LoadTask loaderTask = new LoadTask();

	private WeakReference<Context> contextRef = null;

	private Thread loaderThread = new Thread(this.loaderTask);
	/** Set while a worker drains the queue; guarded by pendingRequests. */
	private boolean loaderRunning = false;

	private ImageLoader(BitmapCache cache, Context context) {
		this.cache = cache;
		this.pendingRequests = new ArrayList<>();
		this.contextRef = new WeakReference<>(context);
	}

	public static ImageLoader create(Context context) {
		return new ImageLoader(new MemoryCache(), context);
	}

	/**
	 * On a cache hit this returns the image at once and never calls the callback. Otherwise it
	 * queues the request and returns null, and the callback runs later only if decoding succeeds.
	 */
	public final BitmapDrawable load(String key, LoadCallback callback) {
		Bitmap decoded;
		if (this.cache.contains(key)) {
			decoded = this.cache.get(key);

			if (decoded != null) {
				return new BitmapDrawable(decoded);
			}
		}

		LoadRequest request = new LoadRequest(key, callback);
		synchronized (this.pendingRequests) {
			this.pendingRequests.add(request);

			// A Thread can be started only once, so a finished worker is replaced rather than
			// restarted.
			if (this.loaderThread.getState() == Thread.State.NEW) {
				this.loaderThread.start();
			} else if (!this.loaderRunning) {
				this.loaderThread = new Thread(this.loaderTask);
				this.loaderThread.start();
			}
			this.loaderRunning = true;
		}

		return null;
	}


}
