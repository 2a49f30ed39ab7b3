package com.evvivan.chihiro.arcamera.usecase;

/**
 * Interface that defines the contract to follow to execute a UseCase.
 */
public interface UseCaseScheduler {
    /**
     * Runs use case work. notifyResponse and onError deliver results to the caller's callback,
     * which may run on a different thread.
     */
    void execute(Runnable runnable);

    <Res extends UseCase.ResponseValue> void notifyResponse(final Res response, UseCase.UseCaseCallback<Res> callback);

    <Res extends UseCase.ResponseValue> void onError(final String message, UseCase.UseCaseCallback<Res> callback);
}
