/*
 * Lazily builds one shared executor that runs each task on an idle thread or, if none is free, on
 * a new one, with no queue and no thread limit.
 */
package com.briroto.android.hal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared pool of daemon worker threads for blocking SDK work; idle threads end after a minute.
 */
public class BrirotoThreadPool {
	private static ExecutorService _instance;

	public static synchronized ExecutorService instance() {
		if (_instance == null) {
			// Names the threads briroto-pool-1, briroto-pool-2 and so on.
			final AtomicInteger count = new AtomicInteger();
			ThreadFactory factory = new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "briroto-pool-" + count.incrementAndGet());
					// Daemon threads do not keep the JVM alive.
					t.setDaemon(true);
					return t;
				}
			};
			_instance = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>(), factory);
		}
		return _instance;
	}
}
