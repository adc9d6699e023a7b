/*
 * Keeps one lazily created instance that owns two executors: a fixed pool of five threads for
 * tasks that may overlap, and a single-thread executor that runs its tasks one at a time in the
 * order they were submitted.
 */
package com.talralix.edu.im.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理：普通任务并发执行，单线程任务（如写数据库）按提交顺序依次执行
 */
public class ThreadPoolManager {

	private static ThreadPoolManager threadPoolManager;

	private ExecutorService asyncPool = Executors.newFixedThreadPool(5);

	private ExecutorService singlePool = Executors.newSingleThreadExecutor();

	private ThreadPoolManager() {
	}

	/**
	 * Synchronized, so two threads making the first call cannot build two instances, each with its
	 * own pools.
	 */
	public static synchronized ThreadPoolManager getThreadPoolManager() {
		if (threadPoolManager == null) {
			threadPoolManager = new ThreadPoolManager();
		}
		return threadPoolManager;
	}

	/**
	 * 添加并发执行的任务
	 * @param task
	 */
	public void addAsyncTask(Runnable task) {
		asyncPool.execute(task);
	}

	/**
	 * 添加顺序执行的任务
	 * @param task
	 */
	public void addSingleAsyncTask(Runnable task) {
		singlePool.execute(task);
	}
}
