package com.lge.ia;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stands for a binder that came from another process: it offers no local interface, so every call
 * goes through the Proxy, a parcel and the Stub's onTransact.
 */
public class Foreign extends Binder {
	private final IBinder target;

	public Foreign(IBinder target) {
		this.target = target;
	}

	@Override
	public IInterface queryLocalInterface(String descriptor) {
		return null;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		return target.transact(code, data, reply, flags);
	}
}
