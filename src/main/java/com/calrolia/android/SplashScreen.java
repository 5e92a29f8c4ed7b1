/*
 * Runs the startup sequence before the main screen. Creation reads a view link or push message,
 * asks for storage and camera permission, and on grant runs a migration task. When that task
 * completes, the age of the last sync decides which kiosk requests to send. Results return through
 * JsonResultSuccess and JsonResultError, and a parsed document list calls updateNewView, which
 * re-enters displaySplashScreen. That method can therefore run several times before redirectScreen
 * sets the redirect flag. The redirect opens MainActivity_Dynamic two seconds later as the root of
 * a new task.
 */
package com.calrolia.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.global.AlertDialogs;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.interfaces.JsonResultInterface;
import com.calrolia.android.interfaces.UpdateNewViewInterface;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.migration.MigrationTask;
import com.calrolia.android.migration.MigrationTaskCallback;
import com.calrolia.android.pojo.CredentialsPojo;
import com.calrolia.android.serverHandler.App_Url;
import com.calrolia.android.serverHandler.JsonRequestHandler;
import com.calrolia.android.serverHandler.Parser;
import com.calrolia.android.serverHandler.RequestCode;

import java.util.Date;

import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity implements JsonResultInterface, UpdateNewViewInterface, MigrationTaskCallback {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 2000;
    JsonRequestHandler requestHandler;
    private MigrationTask migrationTask = null;
    private ProgressBar progressView = null;
    /**
     * kiosk_id is the host of a view link; it stays null for a push or a normal launch.
     */
    String kiosk_id, message;
    boolean isUrlScheme;
    /**
     * True for links and pushes. displaySplashScreen clears it after sending the update requests,
     * so its next pass redirects instead of fetching again.
     */
    private boolean isUpdatingReq;
    boolean silentMode;
    // Set once the main screen is on its way; later re-entries (parse completions, errors) stop there.
    private boolean isRedirected;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        progressView = findViewById(R.id.pb_normal);
        requestHandler = Global_function.getServiceHandler();

        // Access tags are requested at once, before permission or migration, and again on each
        // displaySplashScreen pass.
        Global_function.accessTagsIapApi(this, this);
        silentMode = false;
        Intent intent = getIntent();
        message = intent.getStringExtra("message");
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // For example, a link whose host is k42 makes kiosk k42 the one to load.
            kiosk_id = intent.getData().getHost();
            isUrlScheme = true;
            isUpdatingReq = true;
        } else if (message != null && message.equals("push")) {
            isUpdatingReq = true;
            isUrlScheme = true;
        }
        Global_function.getScreenSize(this);
        checkStoragePermission();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelMigrationTask();
    }

    private void checkStoragePermission() {
        if (!Global_function.checkStoragePermission(this)) {
            // Request code 1002 must match the case in onRequestPermissionsResult. Camera access
            // is asked for in the same prompt.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA
            }, 1002);
        } else {
            runMigrationTask();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002: {
                // Only the first result decides. A fresh grant clears local data before migration,
                // which the already-granted path does not do.
                // An interrupted request delivers empty arrays and counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Global_function.clearAllDataFromLocal();
                    runMigrationTask();
                } else {
                    AlertDialogs.getToastMessage(this, "Permission Deny!");
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onMigrationStarted() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMigrationUpdated(int progress) {
        progressView.setProgress(progress);
    }

    @Override
    public void onMigrationCompleted() {
        // Only migration completion starts the sync decision and the kiosk requests that follow
        // it.
        checkDataBase();
    }


    private void displaySplashScreen() {
        if (isRedirected)
            return;
        // The access tags request is sent on every call until the redirect, including the re-entry after parsing.
        requestHandler.getJsonObjReq(this, this, App_Url.accesstagsUrl(this), RequestCode.accessTags, false, "");
        DatabaseHelper databaseHelper = MyApplication.getInstance().getDatabase();
        // With no stored tabs there is nothing to show, so the default kiosk is saved and both
        // subscriptions and documents are fetched behind a wait dialog.
        if (databaseHelper.getTabsView().size() == 0) {
//            If Database hasn't any records

            Global_function.saveUrlSharePref("https://api.yumpu.app/kiosk/", "YOUR_KIOSK_ID");
            requestHandler.getJsonObjReq(this, this, App_Url.getSubscriptionUrl(this), RequestCode.Subscription, false, "");
            requestHandler.getJsonObjReq(this, this, App_Url.getDocumentUrlMinified("https://api.yumpu.app/kiosk/", "YOUR_KIOSK_ID"), RequestCode.getDocument, true, "Please wait...");
        } else if (isUpdatingReq) {

            CredentialsPojo credentialsPojo = Global_function.getUpdatedCredentials(this);
            // The saved URL is paired with the link's kiosk only when Global_function.getValue
            // accepts kiosk_id. Credentials are read again afterwards, so the document request
            // uses the pair just saved.
            if (Global_function.getValue(kiosk_id))
                Global_function.saveUrlSharePref(credentialsPojo.getUrl(), kiosk_id);
            // Cleared before sending, so the pass triggered by the parsed response falls through
            // to redirectScreen.
            isUpdatingReq = false;
            credentialsPojo = Global_function.getUpdatedCredentials(this);

            requestHandler.getJsonObjReq(this, this, App_Url.getSubscriptionUrl(this), RequestCode.Subscription, false, "");
            requestHandler.getJsonObjReq(this, this, App_Url.getDocumentUrlMinified(credentialsPojo.getUrl(), credentialsPojo.getKiosk_id()), RequestCode.getDocument, true, "Please wait...");
        } else {
            redirectScreen();
        }
    }

    private void redirectScreen() {
        // Set before the two-second delay, so parse or error callbacks that arrive during the wait
        // return early instead of fetching again.
        isRedirected = true;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i = new Intent(SplashScreen.this, MainActivity_Dynamic.class);


                i.putExtra("isUrlScheme", isUrlScheme);
                // Clearing the task leaves the main screen as the only activity, so Back does not
                // return to the splash.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    private void checkDataBase() {
        Date lastSyncDate = Global_function.getLastSync(this);
        // A value of -1 means no sync is recorded. A last sync 20 minutes ago gives 1,200,000 ms /
        // 60,000 = 20, which is at least 15 and triggers the refresh. A last sync 10 minutes ago
        // goes straight to displaySplashScreen.
        long diffInMinutes = -1;
        if (lastSyncDate != null) {
            Date currentDate = new Date();
            long diff = currentDate.getTime() - lastSyncDate.getTime();
            diffInMinutes = diff / (60 * 1000);
        }
        // A missing sync record is handled like an empty tab table: the default kiosk is saved,
        // and subscriptions and documents are fetched behind a wait dialog.
        if (diffInMinutes == -1) {
            // IF Database is null or has no records
            Global_function.saveUrlSharePref("https://api.yumpu.app/kiosk/", "YOUR_KIOSK_ID");
            requestHandler.getJsonObjReq(this, this, App_Url.getSubscriptionUrl(this), RequestCode.Subscription, false, "");
            requestHandler.getJsonObjReq(this, this, App_Url.getDocumentUrlMinified("https://api.yumpu.app/kiosk/", "YOUR_KIOSK_ID"), RequestCode.getDocument, true, "Please wait...");
        } else if (diffInMinutes >= 15 && !isUpdatingReq) {
            // IF Database needs to sync
            silentMode = false;
            // This is a background refresh of the saved kiosk with no dialog. displaySplashScreen
            // still runs right after, without waiting for it; a link or push fetches in
            // displaySplashScreen instead.
            CredentialsPojo credentialsPojo = Global_function.getUpdatedCredentials(this);
            requestHandler.getJsonObjReq(this, this, App_Url.getDocumentUrlMinified(credentialsPojo.getUrl(), credentialsPojo.getKiosk_id()), RequestCode.getDocument, false, null);
            displaySplashScreen();
        } else {
            // IF Database needs no need to sync
            displaySplashScreen();
        }

    }


    @Override
    public void JsonResultSuccess(JSONObject jsonObject, RequestCode requestCode) {
        DatabaseHelper databaseHelper = MyApplication.getInstance().getDatabase();

        switch (requestCode) {
            case Subscription:
                // Stored subscriptions are deleted and replaced wholesale by the response.
                databaseHelper.deleteAllSubscription();
                Global_function.updateSubscriptionOnLocalDb(jsonObject, databaseHelper, this);
                break;
            case getDocument:
                // Documents are parsed with silentMode passed on. The parser receives this
                // activity, whose updateNewView continues the flow.
                Parser parser = new Parser(this, jsonObject, this, false);
                parser.setSilentMode(silentMode);
                parser.execute();
                break;
            case accessTags:
                Global_function.addAccessTagsIap(jsonObject);
                break;
        }
    }

    @Override
    public void JsonResultError(JSONObject jsonObject, RequestCode requestCode) {
        // An error advances the flow only when stored tabs can be shown: it re-evaluates from
        // displaySplashScreen and then shows a toast. With none, re-evaluating would fetch again.
        if (MyApplication.getInstance().getDatabase().getTabsView().size() > 0)
            displaySplashScreen();
        AlertDialogs.getToastMessage(this, "Something went wrong");
    }

    @Override
    public void updateNewView() {
        displaySplashScreen();
    }

    private void runMigrationTask() {
        // An existing task is reused. cancelMigrationTask drops it, so a later run builds a new
        // one.
        if (migrationTask == null) {
            migrationTask = new MigrationTask(getApplicationContext(), this);
        }
        migrationTask.execute();
    }

    private void cancelMigrationTask() {
        if (migrationTask != null) {
            // When the screen is destroyed, the task is cancelled with interruption allowed and
            // then released.
            migrationTask.cancel(true);
        }
        migrationTask = null;
    }
}
