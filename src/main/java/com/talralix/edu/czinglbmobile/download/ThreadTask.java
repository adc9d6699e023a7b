/*
 * Base for work that runs on a pool thread via run(), then posts onFinishRunInMainThread back to
 * the creating thread.
 */
package com.talralix.edu.czinglbmobile.download;

import android.os.Handler;

/**
 * 任务：在后台线程执行，完成后回到创建它的线程中回调
 */
public abstract class ThreadTask implements Runnable {

	/**
	 * Binds to the constructing thread's Looper; constructing without one throws.
	 */
	private Handler handler = new Handler();
    
    @Override
    public void run(){
        runInNewThread();
        handler.post(new Runnable() {

            @Override
            public void run() {
                onFinishRunInMainThread();
            }
        });
    }
    
    public abstract void runInNewThread();
    public abstract void onFinishRunInMainThread();
}
