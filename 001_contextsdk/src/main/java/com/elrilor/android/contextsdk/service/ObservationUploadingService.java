/*
 * Public subclass that exposes PrivateObservationUploadingService unchanged and adds no members.
 */
package com.elrilor.android.contextsdk.service;

import com.elrilor.android.contextsdk.p.service.PrivateObservationUploadingService;

public class ObservationUploadingService extends PrivateObservationUploadingService {
}
