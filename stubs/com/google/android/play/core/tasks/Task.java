package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's task (Play Core is not served here): it is complete when made, so a
 * listener is called at once.
 */
public class Task<T> {

    private final boolean successful;
    private final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }
}
