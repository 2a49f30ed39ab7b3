/*
 * Runs use cases off the calling thread and routes their results back through a scheduler. execute
 * stores the request values and a wrapped callback on the use case, then schedules its run. When
 * the use case reports success or an error, UiCallbackWrapper passes the result to notifyResponse
 * or notifyError, which hand delivery to the scheduler. That lets the scheduler pick the thread
 * the caller's callback runs on.
 */
package com.evvivan.chihiro.arcamera.usecase;

/**
* Asynchronous UseCase execution engine.
*/
public class UseCaseHandler {
    private static UseCaseHandler INSTANCE;
    private final UseCaseScheduler mUseCaseScheduler;

    public UseCaseHandler(UseCaseScheduler mUseCaseScheduler) {
        this.mUseCaseScheduler = mUseCaseScheduler;
    }

    public static UseCaseHandler getInstance() {
        // The shared instance is created on first use, and its scheduler builds a Handler on the
        // calling thread, so the first call must come from a thread with a Looper.
        if (INSTANCE == null)
            INSTANCE = new UseCaseHandler(new UseCaseThreadPoolScheduler());
        return INSTANCE;
    }

    public <Req extends UseCase.RequestValues, Res extends UseCase.ResponseValue> void execute(
            final UseCase<Req, Res> useCase, Req values, UseCase.UseCaseCallback<Res> callback) {
        // Values and callback are stored on the use case object, so a second execute on the same
        // instance before the first one runs replaces them.
        useCase.setRequestValues(values);
        // Wrapping keeps the use case from calling the caller's callback directly on the worker
        // thread.
        useCase.setUseCaseCallback(new UiCallbackWrapper<>(callback, this));
        mUseCaseScheduler.execute(new Runnable() {
            @Override
            public void run() {
                useCase.run();
            }
        });
    }

    public <Res extends UseCase.ResponseValue> void notifyResponse(final Res response, UseCase.UseCaseCallback<Res> callback) {
        mUseCaseScheduler.notifyResponse(response, callback);
    }

    public <Res extends UseCase.ResponseValue> void notifyError(final String msg, UseCase.UseCaseCallback<Res> callback) {
        mUseCaseScheduler.onError(msg, callback);
    }

    private static final class UiCallbackWrapper<Res extends UseCase.ResponseValue> implements UseCase.UseCaseCallback<Res> {
        private final UseCase.UseCaseCallback<Res> mCallback;
        private final UseCaseHandler mUseCaseHandler;

        public UiCallbackWrapper(UseCase.UseCaseCallback<Res> mCallback, UseCaseHandler mUseCaseHandler) {
            this.mCallback = mCallback;
            this.mUseCaseHandler = mUseCaseHandler;
        }

        @Override
        public void onSuccess(Res response) {
            mUseCaseHandler.notifyResponse(response, mCallback);
        }

        @Override
        public void onError(String message) {
            mUseCaseHandler.notifyError(message, mCallback);
        }
    }
}
