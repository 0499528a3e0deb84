/*
 * Asks AROObservationUploader to upload the stored observations of every ObservationType. Once the
 * uploader reports it has finished, the service stops itself with this command's start id, whether
 * or not the upload succeeded.
 */
package com.elrilor.android.contextsdk.p.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elrilor.android.contextsdk.p.db.AROObservationUploader;
import com.elrilor.android.contextsdk.p.observation.ObservationFactory;

import java.util.Arrays;

/**
 * Sends the stored observations of every type to Aro through AROObservationUploader, then stops
 * itself.
 */
public class PrivateObservationUploadingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        AROObservationUploader.uploadObservationsByType(this,
                Arrays.asList(ObservationFactory.ObservationType.values()),
                new AROObservationUploader.OnObservationUploadingFinished() {
                    @Override
                    public void onUploadingFinished(boolean uploadSuccess) {
                        // With this start id, stopSelf leaves the service running if a later start
                        // arrived in the meantime.
                        stopSelf(startId);
                    }
                });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
