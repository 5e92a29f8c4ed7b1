/*
 * Application singleton that binds the Play billing service at start-up and builds one
 * DatabaseHelper on first use. The binding is asynchronous, so getServiceInstance returns null
 * until the connection callback runs and again after a disconnect. getInstance is null before
 * onCreate.
 */
package com.calrolia.android.java;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.calrolia.android.databases.DatabaseHelper;

/** The shared DatabaseHelper and the bound Play billing service (null while unbound). */
public class MyApplication extends Application {
    private static MyApplication mInstance;
    private static IInAppBillingService mService;
    private DatabaseHelper databaseHelper;

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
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
        // setPackage makes the intent explicit; on current Android, bindService rejects implicit
        // service intents.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public static IInAppBillingService getServiceInstance() {
        return mService;
    }

    /**
     * Synchronized so that concurrent first calls still create only one helper, which then lives
     * as long as the process.
     */
    public synchronized DatabaseHelper getDatabase() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
        }
        return databaseHelper;
    }
}
