/*
 * Serves decoded objects by URL through a disk cache, a memory cache and at most one load per key.
 * get checks mCache first and asks the factory's verify whether the entry still fits the request.
 * On a miss it joins or creates a Job under the mJobs lock and runs it on a three-thread pool. A
 * Job downloads the file only when it is not already on disk, decodes it, stores the Result in
 * mCache, then removes itself from mJobs and tells every waiting request. abort takes one request
 * out of its Job and cancels the download when none are left.
 */
package com.yunos.tv.resource;

import android.content.Context;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads remote resources by URL: the file is downloaded once into a disk cache under
 * AppFileUtil.getResourceMgrCachePath, decoded by the request's factory, and the object is kept in
 * a memory cache of least recently used entries. init(Context) must be called once, from the
 * Application, before get.
 */
public final class LruResourceManager {

	public interface ReplyListener {
		void onDownloadProgress(Request request, long bytesReceived, long bytesTotal);

		/** Called once per get that started or joined a load, unless the request was aborted. */
		void onFinished(Request request, Downloader.Error error);
	}

	public static class Request {
		public String urn;
		/** Read and written by the view and the factory ("in_expect_width", "out_options", ...). */
		public Map<String, Object> params = new ConcurrentHashMap<String, Object>();
		public ReplyListener replyListener;
		/** Decodes the downloaded file; null means a plain ImageFactory. */
		public ObjectFactory factory;

		public Request(String urn, ObjectFactory factory) {
			this.urn = urn;
			this.factory = factory;
		}
	}

	private static final LruResourceManager sInstance = new LruResourceManager();
	private static final ObjectFactory DEFAULT_FACTORY = new ImageFactory();

	/**
	 * The limit is an eighth of the heap in bytes: a 256 MB heap gives 33554432, capped at
	 * Integer.MAX_VALUE to fit the int constructor.
	 */
	private final LruCache<String, ObjectFactory.Result> mCache = new LruCache<String, ObjectFactory.Result>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, ObjectFactory.Result value) {
			// A result that reports zero or fewer bytes still counts as one unit, so no entry is
			// weightless and no size is negative.
			return Math.max(1, value.bytes);
		}
	};
	/**
	 * At most three loads run at once and further jobs wait in the pool's queue; daemon threads do
	 * not keep the process alive.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "LruResourceManager");
			t.setDaemon(true);
			return t;
		}
	});
	/** Loads in progress by cache key; guarded by itself. */
	private final HashMap<String, Job> mJobs = new HashMap<String, Job>();
	/**
	 * Set by init and volatile so the pool threads see it; null means init has not run, which get
	 * rejects.
	 */
	private volatile File mCacheDir;

	private LruResourceManager() {
	}

	public static LruResourceManager getSingleton() {
		return sInstance;
	}

	public void init(Context context) {
		File dir = new File(AppFileUtil.getResourceMgrCachePath(context));
		AppFileUtil.ensureDirectoryExistsAndIsReadWritable(dir);
		mCacheDir = dir;
	}

	/**
	 * Returns the cached object when the factory accepts it for this request; otherwise starts the
	 * load (or joins the one running) and returns null, and the request's listener hears the
	 * outcome.
	 */
	public Object get(Request request) throws IOException {
		if (mCacheDir == null) {
			throw new IllegalStateException("LruResourceManager.init(Context) was not called");
		}
		ObjectFactory factory = factoryOf(request);
		String key = keyOf(request);
		ObjectFactory.Result cached = mCache.get(key);
		// A cached entry that verify rejects is handled as a miss: the new Job finds the file on
		// disk, decodes it again and replaces the entry.
		if (cached != null && factory.verify(cached.obj, request.params, cached.output)) {
			return cached.obj;
		}
		// Lookup and insert happen under one lock, so two gets for the same key share a single
		// Job.
		synchronized (mJobs) {
			Job job = mJobs.get(key);
			if (job == null) {
				// The Job decodes with the params of the request that started it, and requests
				// that join later share that decode.
				job = new Job(key, request.urn, factory, request.params);
				mJobs.put(key, job);
				mExecutor.execute(job);
			}
			// A request passed to get twice while its load runs is listed once, so it hears
			// onFinished once.
			if (!job.requests.contains(request)) {
				job.requests.add(request);
			}
		}
		return null;
	}

	/**
	 * Stops waiting for the request's load; its listener hears OperationCanceled. The download stops
	 * when no other request waits for it.
	 */
	public void abort(Request request) {
		boolean waiting = false;
		synchronized (mJobs) {
			Job job = mJobs.get(keyOf(request));
			// remove returns false when the request is not waiting, and its listener is then not
			// called.
			if (job != null && job.requests.remove(request)) {
				waiting = true;
				if (job.requests.isEmpty()) {
					// With no request left, the download is told to stop and the key is freed, so
					// a later get starts a fresh Job.
					job.canceled = true;
					mJobs.remove(job.key);
				}
			}
		}
		// The listener runs outside the lock so it does not hold up other threads waiting on
		// mJobs.
		if (waiting && request.replyListener != null) {
			request.replyListener.onFinished(request, Downloader.Error.OperationCanceled);
		}
	}

	private static ObjectFactory factoryOf(Request request) {
		return request.factory != null ? request.factory : DEFAULT_FACTORY;
	}

	private static String keyOf(Request request) {
		// Keying by factory identity keeps one URL decoded by two factories apart, as
		// "cover#12345" and "cover#67890"; every request with a null factory shares
		// DEFAULT_FACTORY and so one key.
		return request.urn + '#' + System.identityHashCode(factoryOf(request));
	}

	private static String fileName(String urn) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(urn.getBytes("UTF-8"));
			// The zero-padded hex keeps leading zeros that BigInteger drops, so every name has 32
			// characters; the name depends on the URL alone, so all factories share one downloaded
			// file.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<Request> waitingRequests(Job job) {
		synchronized (mJobs) {
			// A copy taken under the lock lets the progress callback iterate while get and abort
			// change the list.
			return new ArrayList<Request>(job.requests);
		}
	}

	private final class Job implements Runnable {
		final String key;
		final String urn;
		final ObjectFactory factory;
		final Map<String, Object> state;
		final List<Request> requests = new ArrayList<Request>();
		volatile boolean canceled;

		Job(String key, String urn, ObjectFactory factory, Map<String, Object> state) {
			this.key = key;
			this.urn = urn;
			this.factory = factory;
			this.state = state;
		}

		@Override
		public void run() {
			File file = new File(mCacheDir, fileName(urn));
			Downloader.Error error = Downloader.Error.NoError;
			// An existing file is taken as complete, because Downloader gives a file its final
			// name only after a full copy.
			if (!file.exists()) {
				error = Downloader.download(urn, file, new Downloader.Progress() {
					@Override
					public boolean onProgress(long bytesReceived, long bytesTotal) {
						for (Request r : waitingRequests(Job.this)) {
							if (r.replyListener != null) {
								r.replyListener.onDownloadProgress(r, bytesReceived, bytesTotal);
							}
						}
						// Returning false once canceled makes Downloader stop after the current
						// chunk.
						return !canceled;
					}
				});
			}
			// A canceled job skips decoding, and abort has already removed all of its requests, so
			// no one is told.
			if (error == Downloader.Error.NoError && !canceled) {
				try {
					mCache.put(key, factory.decodeFile(file, state, factory.newOutput()));
				} catch (ObjectFactory.FileParseException e) {
					file.delete();
					error = Downloader.Error.ContentError;
				} catch (IOException e) {
					// Other read failures keep the file, so a later get tries the decode again
					// from disk.
					error = Downloader.Error.LocalFileIOError;
				}
			}
			List<Request> waiting;
			synchronized (mJobs) {
				// After an abort removed this job, a new Job may hold the key; the identity check
				// keeps this job from removing it.
				if (mJobs.get(key) == this) {
					mJobs.remove(key);
				}
				// Clearing under the lock means an abort that arrives now finds nothing to remove
				// and sends no second onFinished.
				waiting = new ArrayList<Request>(requests);
				requests.clear();
			}
			for (Request r : waiting) {
				if (r.replyListener != null) {
					r.replyListener.onFinished(r, error);
				}
			}
		}
	}
}
