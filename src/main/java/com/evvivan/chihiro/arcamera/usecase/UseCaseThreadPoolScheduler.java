/*
 * Runs use cases on a fixed-size thread pool and posts their results back through an Android
 * Handler. Core and maximum sizes both equal the processor count, and the queue holds that many
 * waiting tasks again.
 */
package com.evvivan.chihiro.arcamera.usecase;

import android.os.Handler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool scheduler used to execute use cases
 * asynchronously.
 */
class UseCaseThreadPoolScheduler implements UseCaseScheduler {
    private static final int POOL_SIZE = Runtime.getRuntime().availableProcessors();
    private static final int MAX_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    /**
     * Keep-alive only trims threads above the core size, and core equals max here.
     */
    private static final long TIMEOUT = 30;

    ThreadPoolExecutor mThreadPoolExecutor;
    /**
     * new Handler() binds to the Looper of the thread that builds this scheduler, so the callbacks
     * run on that thread.
     */
    private final Handler mHandler = new Handler();

    public UseCaseThreadPoolScheduler() {
        // With the default rejection policy, a full pool and queue make execute throw
        // RejectedExecutionException. With 4 processors, 4 tasks run, 4 wait, and a ninth
        // concurrent task is rejected.
        mThreadPoolExecutor = new ThreadPoolExecutor(
                POOL_SIZE, MAX_POOL_SIZE, TIMEOUT, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(POOL_SIZE));
    }

    @Override
    public void execute(Runnable runnable) {
        mThreadPoolExecutor.execute(runnable);
    }

    @Override
    public <Res extends UseCase.ResponseValue> void notifyResponse(final Res response,
            final UseCase.UseCaseCallback<Res> useCaseCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallback.onSuccess(response);
            }
        });
    }

    @Override
    public <Res extends UseCase.ResponseValue> void onError(
            final String message, final UseCase.UseCaseCallback<Res> useCaseCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallback.onError(message);
            }
        });
    }
}
