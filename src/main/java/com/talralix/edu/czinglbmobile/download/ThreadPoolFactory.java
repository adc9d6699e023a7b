/*
 * Runs tasks on one shared cached thread pool, created eagerly with the class, which starts
 * threads as needed and reuses idle ones.
 */
package com.talralix.edu.czinglbmobile.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程管理器，采用线程池管理：
 * 线程池：(1)加装：没有，加载。（2)使用：有空闲，有线程，现有池子里找。（3）缓存：保留一段时间，超过一段时间，销毁，遵从java垃圾回收机制
 */
public class ThreadPoolFactory {
	private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();

	public static ThreadPoolFactory getInstance() {
		return ourInstance;
	}

	private ExecutorService threadPool = Executors.newCachedThreadPool();

	private ThreadPoolFactory() {
	}

	public void execute(ThreadTask threadTask) {
		// submit keeps any thrown exception inside the discarded Future.
		threadPool.submit(threadTask);

	}

	public void execute(Runnable run) {
		threadPool.submit(run);

	}
}
