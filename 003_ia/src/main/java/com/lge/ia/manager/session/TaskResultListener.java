/*
 * A session gets this listener from Stub.asInterface, in practice through
 * TaskConnector.setResultListener, and calls onResult. Across processes the Proxy writes the token
 * and the Bundle and transacts with code 1, blocking until the receiving side's onResult returns.
 * The receiving Stub checks the token, reads the Bundle, calls the implementation and writes an
 * empty exception header.
 */
package com.lge.ia.manager.session;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which a task session hands an asynchronous result back to the app,
 * written in the AIDL pattern like RemoteConnector.
 */
public interface TaskResultListener extends IInterface {
    void onResult(Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements TaskResultListener {
        /**
         * This descriptor differs from TaskConnector's, so enforceInterface rejects a parcel meant
         * for that interface.
         */
        private static final String DESCRIPTOR = "com.lge.ia.manager.session.TaskResultListener";

        static final int TRANSACTION_onResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process this returns the implementing object, so onResult runs directly
         * without parceling.
         */
        public static TaskResultListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof TaskResultListener) {
                return ((TaskResultListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return (this);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // A Bundle written as null arrives here as null.
                    this.onResult(data.readBundle());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements TaskResultListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return (mRemote);
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBundle(result);
                    // Flags 0 make delivery synchronous, so the session's thread waits for the
                    // app's onResult to finish.
                    mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
