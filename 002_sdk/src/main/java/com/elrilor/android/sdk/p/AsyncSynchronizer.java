/*
 * Lets a thread block on an asynchronous call. The callback calls setSuccessResult or
 * setFailureResult exactly once, counting down a one-shot latch, while the waiting thread calls
 * await and then reads wasSuccessful, getSuccessResult, getFailureResult or getResultStatus. await
 * gives up after 30 seconds or on interrupt, records a failure itself and marks the instance timed
 * out, after which late callbacks are ignored. All result fields are read and written under the
 * object's monitor.
 */
package com.elrilor.android.sdk.p;

import com.elrilor.android.sdk.Utils;
import com.elrilor.android.sdk.http.WebException;
import com.lge.ia.place.type.ResultStatus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncSynchronizer {
    private final CountDownLatch mCountDownLatch;
    
    private boolean mWasSuccessful;

    private WebException mWebException;
    
    private Object mSuccessResult;
    
    /**
     * Set by await when it records a failure itself; from then on both setters return without
     * effect instead of throwing.
     */
    private AtomicBoolean mTimedOut;
    
    public AsyncSynchronizer() {
        mCountDownLatch = new CountDownLatch(1);
        /*
         * If we timed out, and then get called again, we have to
         * ignore this call because it can result in unpredictable behavior
         */
        mWasSuccessful = false;
        
        mTimedOut = new AtomicBoolean(false);
    }

    public synchronized void setFailureResult(WebException webException) {
        if (mTimedOut.get()) {
            return;
        }
        // A second result call throws IllegalStateException unless the wait already timed out.
        if (mCountDownLatch.getCount() <= 0) {
            throw new IllegalStateException("setFailureResult or setSuccessResult can only be called once on an AsyncSynchronizer");
        }
        mCountDownLatch.countDown();
        mWebException = webException;
        mWasSuccessful = false;
    }

    public synchronized void setSuccessResult(Object successResult) {
        if (mTimedOut.get()) {
            return;
        }
        if (mCountDownLatch.getCount() <= 0) {
            throw new IllegalStateException("setFailureResult or setSuccessResult can only be called once on an AsyncSynchronizer");
        }
        mCountDownLatch.countDown();
        mSuccessResult = successResult;
        mWasSuccessful = true;
    }

    public void await() {
        try {
            // Returns after 30 seconds even if no result arrived; the boolean result is ignored
            // and the latch count is checked below instead.
            mCountDownLatch.await(30L, TimeUnit.SECONDS);
            // Checking the count and recording the failure under the lock keeps a callback from
            // slipping in between; setFailureResult must run before mTimedOut is set, since it
            // returns early once timed out.
            synchronized (this) {
                if (mCountDownLatch.getCount() > 0) {
                    setFailureResult(new WebException());
                    mTimedOut.set(true);
                }
            }
        } catch (InterruptedException e) {
            synchronized (this) {
                if (mCountDownLatch.getCount() > 0) {
                    // A null failure here is later mapped by getResultStatus to
                    // UNEXPECTED_ARGUMENT, whereas a timeout stores a WebException.
                    setFailureResult(null);
                    mTimedOut.set(true);
                }
            }
            // Restores the interrupt flag cleared by the interrupted await.
            Thread.currentThread().interrupt();
        }
    }

    public synchronized WebException getFailureResult() {
        return mWebException;
    }
    
    /**
     * Success maps to ofSuccess; a failure with a WebException maps through
     * Utils.getCauseForWebException, and one without maps to UNEXPECTED_ARGUMENT, both with
     * failedMsg.
     */
    public synchronized ResultStatus getResultStatus(String failedMsg) {
        if (wasSuccessful()) {
            return ResultStatus.ofSuccess();
        }
        WebException webException = getFailureResult();
        if (webException == null) {
            return ResultStatus.ofFail(ResultStatus.Cause.UNEXPECTED_ARGUMENT, failedMsg);
        }
        return ResultStatus.ofFail(Utils.getCauseForWebException(webException), failedMsg);
    }

    public synchronized Object getSuccessResult() {
        return mSuccessResult;
    }

    public synchronized boolean wasSuccessful() {
        return mWasSuccessful;
    }
}
