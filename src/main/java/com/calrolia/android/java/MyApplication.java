package com.calrolia.android.java;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.calrolia.android.databases.DatabaseHelper;

import timber.log.Timber;

/**
 * Application singleton: the shared DatabaseHelper and the bound Play billing service (null while
 * unbound, which is always the case where the Play store is absent).
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;
    private static IInAppBillingService mService;
    private DatabaseHelper databaseHelper;

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = service == null ? null : IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        if (Timber.treeCount() == 0) Timber.plant(new Timber.DebugTree());
        try {
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            Timber.d(e, "billing service not bound");
        }
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public static IInAppBillingService getServiceInstance() {
        return mService;
    }

    public synchronized DatabaseHelper getDatabase() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
        }
        return databaseHelper;
    }
}
