/*
 * Singleton that connects this app to a remote binder pool and hands out three process-wide
 * managers. `initialize` must run before `open` or `close`, because both use the pool object it
 * creates. `open` binds to `TokitService` in the configured package and waits up to three seconds
 * for the connection. It then queries pool codes 0, 1 and 2 and attaches the results to the user,
 * device and Piwik managers. If the remote binder dies, the death handler clears the pool,
 * reattaches all three managers with null binders, and calls `open` again. `open`, `close` and the
 * death handler all lock on `TokitManager.class`.
 */
package com.fenlalia.core.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TokitManager {
    private static TokitManager sInstance;

    private Context mContext;
    /**
     * The target package for binding. It starts non-null, so the fallback in `bindService` to the
     * app's own package does not apply unless this field becomes null.
     */
    private String mPkgName = "com.fenlalia.app";
    private BinderPool mBinderPool;
    /**
     * These managers exist before any binding, so callers can keep the same instances across
     * reconnects; only their remote references change.
     */
    private static DeviceManager sDeviceManager = new DeviceManager();
    private static UserManager sUserManager = new UserManager();
    private static PiwikManager sPiwikManager = new PiwikManager();

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized TokitManager getInstance() {
        if (sInstance == null) {
            sInstance = new TokitManager();
        }
        return sInstance;
    }

    public static DeviceManager getDeviceManager() {

        return sDeviceManager;
    }

    public static UserManager getUserManager() {

        return sUserManager;
    }
    public static PiwikManager getPiwikManager() {

        return sPiwikManager;
    }

    public void initialize(Context context) {
        mContext = context;
        mBinderPool = new BinderPool(context);
    }

    /**
     * Returns 3001 when binding fails or no connection arrives within the wait, and 0 after the
     * managers are attached.
     */
    public int open() {
        synchronized (TokitManager.class) {
            Log.d("TokitManager", "open");
            if (!mBinderPool.bindService()) {
                Log.e("TokitManager", "bind service failed");
                return 3001;
            }
            initBinder();
            return 0;

        }
    }

    /**
     * Unbinding clears the pool and unlinks the death handler, so the service going away
     * afterwards does not trigger a reconnect.
     */
    public int close() {
        synchronized (TokitManager.class) {
            mBinderPool.unBindService();
            return 0;
        }
    }

    /**
     * Codes 0, 1 and 2 must match the codes the service's pool maps to the user, device and Piwik
     * binders. A null binder makes `asInterface` return null, which detaches that manager.
     * Attaching the Piwik manager also flushes its queued calls.
     */
    private void initBinder() {
        Log.d("TokitManager", "initBinder");
        IBinder userBinder = mBinderPool.queryBinder(0);
        sUserManager.attachManager(IUserManager.Stub.asInterface(userBinder));
        IBinder deviceBinder = mBinderPool.queryBinder(1);
        sDeviceManager.attachManager(IDeviceManager.Stub.asInterface(deviceBinder));
        IBinder piwikBinder = mBinderPool.queryBinder(2);
        sPiwikManager.attachManager(IPiwikManager.Stub.asInterface(piwikBinder));
    }

    class BinderPool {
        private Context mContext;
        private IBinderPool mIBinderPool;
        /**
         * Released by `onServiceConnected`; `bindService` replaces it with a fresh latch before
         * each wait.
         */
        private CountDownLatch mLatch = new CountDownLatch(1);

        public BinderPool(Context context) {
            mContext = context;
        }

        private ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("TokitManager", "onServiceDisconnected: " + name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("TokitManager", "onServiceConnected: " + name);
                // The pool is stored and death monitoring registered before the latch is released,
                // so a waiting `bindService` sees a non-null pool.
                mIBinderPool = IBinderPool.Stub.asInterface(service);
                try {
                    mIBinderPool.asBinder().linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mLatch.countDown();
                Log.d("TokitManager", "服务绑定完成");
            }
        };

        private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                Log.e("TokitManager", "binder died");
                // Takes the same lock as `open` and `close`, so a reconnect cannot overlap with
                // them.
                synchronized (TokitManager.class) {
                    // A null pool means `unBindService` already ran, so no reconnect is attempted.
                    if (mIBinderPool == null) {
                        return;
                    }
                    mIBinderPool.asBinder().unlinkToDeath(mDeathRecipient, 0);
                    mIBinderPool = null;
                    // With no pool, every query returns null, so this detaches all managers.
                    initBinder();
                    // Re-binds; if that fails, `open` returns 3001 and the managers stay detached.
                    open();
                }
            }
        };

        public synchronized boolean bindService() {
            // The Intent names both the component and the action, so the bind targets exactly that
            // service class.
            Intent intent = new Intent("");
            if(mPkgName == null) {
                mPkgName = mContext.getPackageName();
            }
            ComponentName comp = new ComponentName(mPkgName, "com.fenlalia.app.service.TokitService");
            intent.setComponent(comp);
            intent.setAction("com.fenlalia.app.service.TokitService");

            // `BIND_AUTO_CREATE` starts the service if it is not running. A true result only means
            // the request was accepted; the connection may not exist yet.
            boolean ret = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            // The wait ends after three seconds without any exception. The check below then turns
            // a missing connection into false, and an interrupt also gives false.
            if (ret && mIBinderPool == null) {
                try {
                    Log.d("MiotManager", "start wait service connect");
                    mLatch = new CountDownLatch(1);
                    mLatch.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }

            // Success is reported only when a pool object is actually present.
            if (mIBinderPool == null) {
                ret = false;
            }

            return ret;
        }

        /**
         * Unlinking before clearing means no later death notification reaches this pool.
         */
        public synchronized void unBindService() {
            if (mIBinderPool != null) {
                mIBinderPool.asBinder().unlinkToDeath(mDeathRecipient, 0);
                mIBinderPool = null;
            }
            mContext.unbindService(mConnection);
        }

        public boolean isBound() {
            return mIBinderPool != null;
        }

        /**
         * Returns null when no pool is connected or the remote query fails; `initBinder` relies on
         * this to detach the managers.
         */
        public IBinder queryBinder(int binderCode) {
            IBinder binder = null;
            try {
                if (mIBinderPool != null) {
                    binder = mIBinderPool.queryBinder(binderCode);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return binder;
        }
    }
}
