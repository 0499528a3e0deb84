/*
 * Public subclass that exposes PrivateCollectorService unchanged and adds no members.
 */
package com.elrilor.android.contextsdk.service;

import com.elrilor.android.contextsdk.p.service.PrivateCollectorService;

public class CollectorService extends PrivateCollectorService {
}
