/*
 * Fixed pool of four threads with an unbounded queue; execute queues a task and remve drops one
 * that has not started.
 */
package com.jalmeren.volute.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台线程池
 */
public class ThreadPool {
	/**
	 * Core and maximum are both 4, and an unbounded queue never fills, so no thread beyond four is
	 * ever made.
	 */
	private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}

	/**
	 * 从队列中移除
	 */
	public static void remve(Runnable runnable) {
		// Only a task still in the queue is removed; a running one carries on, and the boolean
		// result is dropped.
		pool.remove(runnable);
	}
}
