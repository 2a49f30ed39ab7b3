package com.evvivan.chihiro.arcamera.usecase;

/**
 * Subclasses report results only through getUseCaseCallback(). run() is package-private, so only
 * this package can start a use case.
 */
public abstract class UseCase<Req extends UseCase.RequestValues, Res extends UseCase.ResponseValue> {
    private Req requestValues;
    private UseCaseCallback<Res> useCaseCallback;

    public Req getRequestValues() {
        return requestValues;
    }

    public void setRequestValues(Req requestValues) {
        this.requestValues = requestValues;
    }

    public UseCaseCallback<Res> getUseCaseCallback() {
        return useCaseCallback;
    }

    public void setUseCaseCallback(UseCaseCallback<Res> useCaseCallback) {
        this.useCaseCallback = useCaseCallback;
    }

    /**
     * Runs with the request values that were set most recently. Those values are instance state,
     * so running one instance twice at the same time would share them.
     */
    void run() {
        executeUseCase(requestValues);
    }

    protected abstract void executeUseCase(Req requestValues);

    // Data passed as input of the UseCase execution.
    public interface RequestValues {
    }

    // Data received as output of the UseCase execution.
    public interface ResponseValue {
    }

    // Callback use for returning asynchronous logic computed in a UseCase.
    public interface UseCaseCallback<R> {
        void onSuccess(R response);
        void onError(String error);
    }
}
