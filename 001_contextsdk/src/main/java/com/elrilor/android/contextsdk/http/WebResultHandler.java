/*
 * Delivers the outcome of a web call to a chosen thread. A worker calls sendWebSuccess or
 * sendWebFailure, which post a message to this Handler. handleMessage later casts the payload and
 * calls onWebSuccess or onWebFailure on the Handler's looper thread. An atomic enabled flag,
 * checked both when sending and when handling, lets a caller switch delivery off so that queued
 * and later results are dropped silently.
 */
package com.elrilor.android.contextsdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.security.InvalidParameterException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class WebResultHandler<Result> extends Handler {

    private AtomicBoolean mEnabled = new AtomicBoolean(true);

    public static final int WEB_FAILURE = 1;
    public static final int WEB_SUCCESS = 2;

    public WebResultHandler() {
        super();
    }

    public WebResultHandler(Callback callback) {
        super(callback);
    }

    public WebResultHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    public WebResultHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Checked again here because a message sent while enabled may still be queued when
        // setEnabled(false) is called; without this check the callback would still run.
        if (!mEnabled.get()) {
            return;
        }
        super.handleMessage(msg);
        switch (msg.what) {
        case WEB_FAILURE:
            onWebFailure((WebException) msg.obj);
            break;
        case WEB_SUCCESS:
            onWebSuccess((Result) msg.obj);
            break;
        default:
            // Only the two codes above are expected. Any other what value reaching this handler
            // throws instead of being ignored.
            throw new InvalidParameterException("Invalid parameter msg.what (" + msg.what + ")");
        }
    }

    public final boolean isEnabled() {
        return mEnabled.get();
    }

    public final void sendWebFailure() {
        if (!mEnabled.get()) {
            return;
        }
        sendMessage(obtainMessage(WEB_FAILURE, new WebException()));
    }

    public final void sendWebFailure(WebException we) {
        if (!mEnabled.get()) {
            return;
        }
        sendMessage(obtainMessage(WEB_FAILURE, we));
    }

    public final void sendWebSuccess(Result obj) {
        if (!mEnabled.get()) {
            return;
        }
        sendMessage(obtainMessage(WEB_SUCCESS, obj));
    }

    public final void setEnabled(boolean enabled) {
        this.mEnabled.set(enabled);
    }

    protected abstract void onWebFailure(WebException we);

    protected abstract void onWebSuccess(Result obj);
}
