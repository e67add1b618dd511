/*
 * Runs each push's PushLogic on one fixed pool of Constants.PUSH_THREAD_NUM threads, shared by the
 * whole process. getInstance creates the pool lazily under a class lock, and pushes beyond the
 * thread count wait in the pool's unbounded queue.
 */
package com.valronor.core.push;

import android.content.Context;

import com.unicom.push.shell.model.UnipushInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 推送处理线程池，每条推送由一个 PushLogic 处理
public class ThreadPool {

	private static ThreadPool mThreadPool = null;

	private ExecutorService mExecutor = Executors.newFixedThreadPool(Constants.PUSH_THREAD_NUM);

	public static synchronized ThreadPool getInstance() {
		if (mThreadPool == null)
			mThreadPool = new ThreadPool();
		return mThreadPool;
	}

	public void addTask(Context context, UnipushInfo pushInfo) {
		mExecutor.execute(new PushLogic(context, pushInfo));
	}
}
