/*
 * Base for screens that locks them to portrait, owns an in-app billing processor and tracks
 * whether the app is in the foreground. The activity is its own billing handler, so each billing
 * callback is forwarded to an abstract hook that subclasses implement, and the processor itself is
 * handed over once it is initialized. On every window focus change a check runs one second later.
 * If the app is in the background it calls inBackGroundFunctionality; otherwise it calls
 * inForeGround, at most once per return to the foreground, because of a flag shared by all
 * subclasses.
 */
package com.calrolia.android;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    protected static final String TAG = BaseActivity.class.getName();
    public static boolean isAppWentToBg = false;
    BillingProcessor bp;
    /**
     * Static, so it is shared by every activity built on this class. It stays true while the app
     * is in the foreground and is reset only when a background check succeeds.
     */
    static boolean isApiRun = false;
    private boolean isLocationPermissionDeny = false;


    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate with this activity as handler, so the four billing
        // callbacks route to the abstract hooks below.
        bp = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    protected void onStart() {
        Log.d(TAG, "onStart isAppWentToBg " + isAppWentToBg);
        super.onStart();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The check is posted 1000 ms after the focus change and runs whether focus was gained or
        // lost.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isAppIsInBackground()) {
                        isApiRun = false;
                    inBackGroundFunctionality();
                } else {

                    // When focus moves between two of the app's screens there are two foreground
                    // checks but only one inForeGround call. After a background check clears the
                    // flag, the next foreground check fires again.
                    if (!isApiRun) {
                        isApiRun = true;
                        inForeGround();
                    }
                }
            }
        }, 1000);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        isAppIsInBackground();
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop ");
    }

    public void updateResponseNoti() {

        System.out.print("");
    }

    private boolean isAppIsInBackground() {
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // Above API 20 it looks for any foreground-importance process whose package list holds
            // this package. Older versions compare the package of the top task's top activity. Any
            // exception leaves the result true, which means background.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(getPackageName())) {

                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(getPackageName())) {
                    isInBackground = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isInBackground;
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

        onProductPurchasedMethod(productId, details);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        onPurchaseHistoryRestoredMethod();
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        onBillingErrorMethod(errorCode, error);
    }

    @Override
    public void onBillingInitialized() {
        onBillingInitializedMethod(bp);
    }

    protected abstract void onProductPurchasedMethod(@NonNull String productId, @Nullable TransactionDetails details);

    protected abstract void onPurchaseHistoryRestoredMethod();

    protected abstract void onBillingErrorMethod(int errorCode, @Nullable Throwable error);

    protected abstract void onBillingInitializedMethod(BillingProcessor processor);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor sees the result first, and only results it does not claim reach the
        // superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void inBackGroundFunctionality() {
    }

    public void inForeGround() {
    }
}
