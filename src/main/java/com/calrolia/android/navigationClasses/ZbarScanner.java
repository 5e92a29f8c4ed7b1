/*
 * Shows a barcode scanner in the main content frame once storage and camera permissions are
 * granted. The scanned contents are used as a kiosk id and paired with the stored server host; the
 * pair is saved and the document listing is requested, and the inner drawer closes right away. A
 * successful Synchronizing reply is passed to MainActivity_Dynamic and the camera stops. When
 * permissions are missing, handleView only requests them and creates no scanner view.
 */
package com.calrolia.android.navigationClasses;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.calrolia.android.MainActivity_Dynamic;
import com.calrolia.android.R;
import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.interfaces.JsonResultInterface;
import com.calrolia.android.java.DoubleDrawerView;
import com.calrolia.android.serverHandler.App_Url;
import com.calrolia.android.serverHandler.RequestCode;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONObject;

public class ZbarScanner implements ZBarScannerView.ResultHandler, JsonResultInterface {
    private ZBarScannerView mScannerView;
    private String TAG = "BARCODESCANNER";
    private static ZbarScanner mInstance;
    AppCompatActivity activity;

    /**
     * All three permissions must be granted before the scanner view is created.
     */
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    public final int PERMISSION_ALL = 1;

    public static synchronized ZbarScanner getInstance() {
        // Every call builds a new instance and replaces the static one, so no camera state is
        // shared between calls.
        mInstance = new ZbarScanner();
        return mInstance;
    }

    public void handleView(AppCompatActivity activity, DoubleDrawerView doubleDrawerView) {
        this.activity = activity;
        if (!hasPermissions(activity, PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_ALL);
        } else {
            // The result handler is attached before the camera starts, so the first decoded code
            // already reaches handleResult.
            ViewGroup contentFrame = this.activity.findViewById(R.id.content_frame);
            mScannerView = new ZBarScannerView(activity);
            contentFrame.addView(mScannerView);
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }

    }

    @Override
    public void handleResult(Result rawResult) {
        // The preview is resumed on a 2000 ms delay, so the next code is accepted only after that
        // pause.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(ZbarScanner.this);
            }
        }, 2000);
        SharedPreferences sharedPreferences = Global_function.getDataFromServerHost(activity);
        // The raw contents are used unchanged as the kiosk id. The host comes from the stored
        // preferences, or "" if none is stored.
        String id = rawResult.getContents();
        Global_function.saveUrlSharePref(sharedPreferences.getString(Commons.URL, ""), id);

        Global_function.getServiceHandler().getJsonObjReq(this, activity, App_Url.getDocumentUrlMinified(sharedPreferences.getString(Commons.URL, ""), id), RequestCode.Synchronizing, true, "Loading...");
        MainActivity_Dynamic mainActivity_dynamic = (MainActivity_Dynamic) activity;
        // The inner drawer closes right after the request is sent, before any reply arrives.
        mainActivity_dynamic.doubleDrawerView.closeInnerDrawer();
    }

    /**
     * Returns true when context or permissions is null, and false at the first permission that is
     * not granted. For example, a granted camera permission with a denied read permission gives
     * false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void JsonResultSuccess(JSONObject response, RequestCode requestCode) {
        // Only Synchronizing replies are acted on. Any other request code is ignored.
        switch (requestCode) {
            case Synchronizing:
                MainActivity_Dynamic mainActivity_dynamic = (MainActivity_Dynamic) activity;
                mainActivity_dynamic.synchronisedView(response);
                stopCamera();
                break;
        }
    }

    @Override
    public void JsonResultError(JSONObject response, RequestCode requestCode) {

    }

    public void stopCamera() {
        // mScannerView stays null when permissions were missing in handleView, so this check keeps
        // stopCamera harmless in that case.
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
    }
}
