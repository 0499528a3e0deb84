/*
 * Callers get a TaskConnector from Stub.asInterface. In the same process that returns the
 * implementing object itself, so calls are plain Java calls. Across processes it returns a Proxy,
 * which writes the descriptor token and the arguments in declaration order into a Parcel,
 * transacts with the method's code and waits for the reply. On the service side Stub.onTransact
 * checks the token, reads the arguments in that same order, calls the subclass's implementation
 * and writes a no-exception header followed by any result. Booleans travel as int 1 or 0, Bundles
 * through writeBundle and readBundle, and the listener and binder as strong binders.
 */
package com.lge.ia.manager.session;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of one app's session with a task, written in the AIDL pattern like
 * RemoteConnector. The Stub and the Proxy must agree on transaction codes, the descriptor and the
 * order of parcel fields.
 */
public interface TaskConnector extends IInterface {
    /**
     * A null listener is sent as a null binder, and Stub.asInterface(null) returns null, so the
     * implementation receives null.
     */
    void setResultListener(TaskResultListener listener) throws RemoteException;

    void setConfig(int configId, Bundle config) throws RemoteException;

    /**
     * A null Bundle round-trips as null, because readBundle returns null for a Bundle written as
     * null.
     */
    Bundle getConfig(int configId) throws RemoteException;

    void sendMessage(int commandId, Bundle data) throws RemoteException;

    /**
     * The priority is written after the Bundle, and the stub reads it last.
     */
    void sendMessageWithPriority(int commandId, Bundle data, int priority) throws RemoteException;

    Bundle sendMessageSync(int commandId, Bundle data) throws RemoteException;

    /**
     * The boolean crosses the binder as an int and becomes false only for 0.
     */
    boolean enable() throws RemoteException;

    void disable() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    void finish() throws RemoteException;

    /**
     * The binder and the config travel in one call, and the reply carries a Bundle back.
     */
    Bundle setBinder(IBinder binder, Bundle config) throws RemoteException;

    abstract class Stub extends Binder implements TaskConnector {
        /**
         * The proxy writes this string as the interface token, enforceInterface checks it, and
         * queryLocalInterface looks it up. If it differs on either side, enforceInterface throws
         * SecurityException on every call.
         */
        private static final String DESCRIPTOR = "com.lge.ia.manager.session.TaskConnector";

        /**
         * Codes start at 1, which equals IBinder.FIRST_CALL_TRANSACTION, the lowest code free for
         * user calls. Each code must be unique and must match on both sides. A new method needs a
         * new number, and existing numbers must not be reused.
         */
        static final int TRANSACTION_setResultListener = 1;
        static final int TRANSACTION_setConfig = 2;
        static final int TRANSACTION_getConfig = 3;
        static final int TRANSACTION_sendMessage = 4;
        static final int TRANSACTION_sendMessageWithPriority = 5;
        static final int TRANSACTION_sendMessageSync = 6;
        static final int TRANSACTION_enable = 7;
        static final int TRANSACTION_disable = 8;
        static final int TRANSACTION_isEnabled = 9;
        static final int TRANSACTION_finish = 10;
        static final int TRANSACTION_setBinder = 11;

        /**
         * Registering this object under the descriptor lets queryLocalInterface on it return the
         * object itself.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is a TaskConnector is returned
         * unwrapped. Any other binder is wrapped in a Proxy.
         */
        public static TaskConnector asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof TaskConnector) {
                return ((TaskConnector) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder.
            return (this);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers interface-descriptor queries with the descriptor. No token check is done
                // here, because such queries carry none.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setResultListener: {
                    // The token check comes before any read, so a parcel built for another
                    // interface is rejected before its fields are consumed.
                    data.enforceInterface(DESCRIPTOR);
                    // The incoming binder is wrapped through the listener's own asInterface, so
                    // the implementation gets a callable TaskResultListener or null.
                    this.setResultListener(TaskResultListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read before the Bundle, matching the order in which
                    // Proxy.setConfig writes them.
                    int _arg0 = data.readInt();
                    this.setConfig(_arg0, data.readBundle());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    // The result is written after writeNoException, because the proxy reads the
                    // exception header first and the result second.
                    Bundle _result = this.getConfig(data.readInt());
                    reply.writeNoException();
                    reply.writeBundle(_result);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.sendMessage(_arg0, data.readBundle());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessageWithPriority: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    Bundle _arg1 = data.readBundle();
                    // The fields are read in the order int, Bundle, int, so the priority is the
                    // final int.
                    this.sendMessageWithPriority(_arg0, _arg1, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessageSync: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    Bundle _result = this.sendMessageSync(_arg0, data.readBundle());
                    reply.writeNoException();
                    reply.writeBundle(_result);
                    return true;
                }
                case TRANSACTION_enable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.enable();
                    reply.writeNoException();
                    // true is written as 1 and false as 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_disable: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disable();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_finish: {
                    data.enforceInterface(DESCRIPTOR);
                    this.finish();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _arg0 = data.readStrongBinder();
                    Bundle _result = this.setBinder(_arg0, data.readBundle());
                    reply.writeNoException();
                    reply.writeBundle(_result);
                    return true;
                }
            }
            // Codes not handled here go to Binder.onTransact, which answers the system's own codes
            // and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each method obtains two pooled Parcels and recycles both in finally, so the Parcels are
         * recycled even when the transaction throws.
         */
        private static class Proxy implements TaskConnector {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The proxy's binder is the remote object it wraps.
                return (mRemote);
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setResultListener(TaskResultListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The listener crosses as its binder, and a null listener crosses as a null
                    // binder.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    // Flags 0 make the call synchronous, so the caller blocks until the stub's
                    // onTransact returns.
                    mRemote.transact(TRANSACTION_setResultListener, _data, _reply, 0);
                    // readException rethrows any exception the other side wrote into the reply.
                    // With writeNoException it just consumes the header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setConfig(int configId, Bundle config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(configId);
                    _data.writeBundle(config);
                    mRemote.transact(TRANSACTION_setConfig, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getConfig(int configId) throws RemoteException {
                Bundle _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(configId);
                    mRemote.transact(TRANSACTION_getConfig, _data, _reply, 0);
                    _reply.readException();
                    // The Bundle is read only after the exception header, in the order the stub
                    // wrote them.
                    _result = _reply.readBundle();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return (_result);
            }

            @Override
            public void sendMessage(int commandId, Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(commandId);
                    _data.writeBundle(data);
                    mRemote.transact(TRANSACTION_sendMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendMessageWithPriority(int commandId, Bundle data, int priority) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(commandId);
                    _data.writeBundle(data);
                    // The priority goes last, after the Bundle, as the stub expects.
                    _data.writeInt(priority);
                    mRemote.transact(TRANSACTION_sendMessageWithPriority, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle sendMessageSync(int commandId, Bundle data) throws RemoteException {
                Bundle _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(commandId);
                    _data.writeBundle(data);
                    mRemote.transact(TRANSACTION_sendMessageSync, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBundle();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return (_result);
            }

            @Override
            public boolean enable() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_enable, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return (_result);
            }

            @Override
            public void disable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_disable, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isEnabled, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true, as in enable.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return (_result);
            }

            @Override
            public void finish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // finish carries no arguments beyond the token and returns nothing but the
                    // exception header.
                    mRemote.transact(TRANSACTION_finish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setBinder(IBinder binder, Bundle config) throws RemoteException {
                Bundle _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The binder is written before the config, and the stub reads them in that
                    // order.
                    _data.writeStrongBinder(binder);
                    _data.writeBundle(config);
                    mRemote.transact(TRANSACTION_setBinder, _data, _reply, 0);
                    _reply.readException();
                    // The returned Bundle may be null when the implementation returns null.
                    _result = _reply.readBundle();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return (_result);
            }
        }
    }
}
