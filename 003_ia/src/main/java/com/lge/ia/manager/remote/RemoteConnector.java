/*
 * Binder interface written in the AIDL-generated style, letting clients in other processes fetch a
 * task's connector binder, start a task by package name and list all task properties. Stub runs in
 * the service: onTransact checks the interface token, reads the arguments for the transaction
 * code, calls the abstract method, then writes a no-exception marker followed by the result. Proxy
 * is the client side: it writes the token and arguments, makes a synchronous transact call,
 * rethrows any remote exception through readException and unpacks the reply. Transaction codes and
 * the order of Parcel writes and reads must match exactly on both sides.
 */
package com.lge.ia.manager.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.session.TaskConnector;

import java.util.List;

public interface RemoteConnector extends IInterface {
    TaskConnector getTask(String taskPackage) throws RemoteException;

    void runTask(String taskPackage) throws RemoteException;

    List<TaskProperty> getProperties() throws RemoteException;

    abstract class Stub extends Binder implements RemoteConnector {
        /**
         * Token that the proxy writes and the stub enforces on each call; also the key for
         * same-process lookup.
         */
        private static final String DESCRIPTOR = "com.lge.ia.manager.remote.RemoteConnector";

        /**
         * Codes shared by Stub and Proxy; renumbering one side breaks callers built against the
         * other.
         */
        static final int TRANSACTION_getTask = 1;
        static final int TRANSACTION_runTask = 2;
        static final int TRANSACTION_getProperties = 3;

        public Stub() {
            // Attaching the interface lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a same-process binder returns the object itself so calls skip
         * parceling; any other binder is wrapped in a Proxy.
         */
        public static RemoteConnector asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof RemoteConnector) {
                return ((RemoteConnector) iin);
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
                // Answers the framework's descriptor query without enforcing a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getTask: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    TaskConnector _result = this.getTask(_arg0);
                    reply.writeNoException();
                    // A null connector travels as a null binder rather than failing the
                    // transaction.
                    reply.writeStrongBinder((_result != null) ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_runTask: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.runTask(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getProperties: {
                    data.enforceInterface(DESCRIPTOR);
                    List<TaskProperty> result = getProperties();
                    reply.writeNoException();
                    // writeTypedList marks a null list so that createTypedArrayList on the proxy
                    // side rebuilds it as null.
                    reply.writeTypedList(result);
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RemoteConnector {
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
            public TaskConnector getTask(String taskPackage) throws RemoteException {
                TaskConnector _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskPackage);
                    // Flags 0 makes the call synchronous: it blocks until the service has filled
                    // the reply.
                    mRemote.transact(TRANSACTION_getTask, _data, _reply, 0);
                    // Must be the first read from the reply, matching the stub's writeNoException,
                    // and rethrows any exception written by the service.
                    _reply.readException();
                    _result = TaskConnector.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return (_result);
            }

            @Override
            public void runTask(String taskPackage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskPackage);
                    mRemote.transact(TRANSACTION_runTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<TaskProperty> getProperties() throws RemoteException {
	            List<TaskProperty> result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getProperties, _data, _reply, 0);
	                _reply.readException();
	                // Each element is rebuilt through TaskProperty.CREATOR into a new ArrayList.
	                result = _reply.createTypedArrayList(TaskProperty.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return (result);
            }
        }
    }
}
