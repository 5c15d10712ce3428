package com.evmetix.love.video.maker.crop;

import java.util.concurrent.ExecutionException;

/**
 * A computation that can be cancelled, waited on, or asked for its result.
 */
public interface Cancelable<T> {

    /**
     * Requests cancellation of the computation.
     */
    boolean requestCancel();

    /**
     * Waits for the cancelable to be completed.
     */
    void await() throws InterruptedException;

    /**
     * Waits if necessary for the computation to complete, and then retrieves its result.
     */
    T get() throws InterruptedException, ExecutionException;

}
