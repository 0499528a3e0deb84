/*
 * Callback that sets up a LocalSessionManager using an Android Context.
 */
package com.lge.ia.manager.prepare;

import android.content.Context;

import com.lge.ia.manager.session.LocalSessionManager;

public interface Preparation {
    public void prepare(Context context, LocalSessionManager builder);
}
