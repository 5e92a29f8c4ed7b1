/*
 * Binds the settings panel in the host activity's layout and fills it with localized labels, the
 * network type, the stored username, and publication counts taken from disk and the database. The
 * panel's advanced section holds a server host and a kiosk id, and opening or closing it also
 * shows or hides the header save button. Saving stores that pair and requests the document
 * listing, and the success callback passes the reply to MainActivity_Dynamic. setInfo must run
 * before any click is handled, because it binds the views and attaches the listeners. Reset wipes
 * stored data and content and then finishes the activity.
 */
package com.calrolia.android.navigationClasses;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrolia.android.MainActivity_Dynamic;
import com.calrolia.android.R;
import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.font.SansOpenRegularEdittext;
import com.calrolia.android.font.SansOpenRegularText;
import com.calrolia.android.global.AlertDialogs;
import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.interfaces.JsonResultInterface;
import com.calrolia.android.java.DoubleDrawerView;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.serverHandler.App_Url;
import com.calrolia.android.serverHandler.RequestCode;

import java.io.File;

import org.json.JSONObject;

public class Setting implements View.OnClickListener,JsonResultInterface {

    //region Initialization Region
    private static Setting mInstance;
    Activity activity;
    DoubleDrawerView doubleDrawerView;
    SansOpenRegularText tv_connection, tv_logged_in_as, tv_loaded_publication, tv_available_publication, tv_version, tv_apns_token;
    TextView tv_header_save;
    SansOpenRegularText tv_apns_token_text, tv_version_text, tv_loaded_publication_text, tv_connection_text, tv_logged_in_as_text, tv_available_publication_text;
    SansOpenRegularText tv_advance_text, tv_server_host_text, tv_kiosk_uuid_text, tv_reset_settings_text;
    LinearLayout rl_advanced, ll_settings_advance;
    RelativeLayout rl_reset_setting;
    SansOpenRegularEdittext et_server_host, et_kiosk_uuid;
    /**
     * Written in the save branch of onClick and read again in JsonResultSuccess, so the success
     * path stores the same host and kiosk pair that was requested.
     */
    String server_host_url, kiosk_id;
    private DatabaseHelper databaseHelper;

    /**
     * Created lazily on the first call. The method is synchronized, so racing first calls still
     * get one object, and every later call returns that same object.
     */
    public static synchronized Setting getInstance() {

        if (mInstance == null) {
            mInstance = new Setting();
        }
        return mInstance;
    }
    //endregion

    //region Specified Set and initialization
    public void setInfo(Activity activity_, DoubleDrawerView doubleDrawerView_, SansOpenRegularText tv_header_save_) {
        // The views are looked up through this activity, so its layout must contain every settings
        // view id used in handleInfo.
        activity = activity_;
        doubleDrawerView = doubleDrawerView_;
        tv_header_save = tv_header_save_;
        handleInfo();
    }
    //endregion

    //region handle view
    private void handleInfo() {
        rl_advanced = activity.findViewById(R.id.rl_navigation_setting_advanced);
        tv_connection = activity.findViewById(R.id.tv_setting_connection);
        tv_logged_in_as = activity.findViewById(R.id.tv_setting_logged_in_as);
        tv_loaded_publication = activity.findViewById(R.id.tv_setting_loaded_publications);
        tv_available_publication = activity.findViewById(R.id.tv_setting_available_publications);
        tv_version = activity.findViewById(R.id.tv_setting_version);
        tv_apns_token = activity.findViewById(R.id.tv_setting_apns_token);
        tv_connection_text = activity.findViewById(R.id.tv_setting_connection_title);
        tv_logged_in_as_text = activity.findViewById(R.id.tv_setting_logged_in_as_title);
        tv_loaded_publication_text = activity.findViewById(R.id.tv_setting_loaded_publication_title);
        tv_available_publication_text = activity.findViewById(R.id.tv_setting_available_publication_title);
        tv_version_text = activity.findViewById(R.id.tv_setting_version_title);
        tv_apns_token_text = activity.findViewById(R.id.tv_setting_apns_token_title);
        tv_advance_text = activity.findViewById(R.id.tv_setting_advance_title);
        tv_server_host_text = activity.findViewById(R.id.tv_setting_server_host_title);
        tv_kiosk_uuid_text = activity.findViewById(R.id.tv_setting_kiosk_uuid_title);
        tv_reset_settings_text = activity.findViewById(R.id.tv_setting_reset_settings_title);
        ll_settings_advance = activity.findViewById(R.id.ll_settings_advance);
        rl_reset_setting = activity.findViewById(R.id.rl_reset_setting);
        et_server_host = activity.findViewById(R.id.et_setting_server_host);
        et_kiosk_uuid = activity.findViewById(R.id.et_setting_kiosk_uuid);
        // Runs after all the title views are bound, because it writes into each of them.
        updatedText();

        rl_advanced.setOnClickListener(this);
        rl_reset_setting.setOnClickListener(this);
        tv_header_save.setOnClickListener(this);
        // Must be assigned before setUserInfo, which reads the available-document count from this
        // helper.
        databaseHelper = MyApplication.getInstance().getDatabase();
        setUserInfo();
        SharedPreferences sharedPreferences = Global_function.getDataFromServerHost(activity);
        String id = sharedPreferences.getString(Commons.KIOSK_ID, "");
        // The two fields are filled only when a kiosk id is stored. With an empty id, both fields
        // keep whatever text the layout already has.
        if (id.length() != 0) {
            et_server_host.setText(sharedPreferences.getString(Commons.URL, ""));
            et_kiosk_uuid.setText(sharedPreferences.getString(Commons.KIOSK_ID, ""));
        }

    }
    //endregion

    //region update language
    private void updatedText() {
        tv_connection_text.setText(Global_function.getLanguageText("connection"));
        tv_logged_in_as_text.setText(Global_function.getLanguageText("loggedInAs"));
        tv_loaded_publication_text.setText(Global_function.getLanguageText("loadedPublications"));
        tv_available_publication_text.setText(Global_function.getLanguageText("availablePublications"));
        tv_version_text.setText(Global_function.getLanguageText("version"));
        tv_apns_token_text.setText(Global_function.getLanguageText("apnsToken"));
        tv_advance_text.setText(Global_function.getLanguageText("advanced"));
        tv_server_host_text.setText(Global_function.getLanguageText("serverHost"));
        tv_kiosk_uuid_text.setText(Global_function.getLanguageText("kioskUUID"));
        tv_reset_settings_text.setText(Global_function.getLanguageText("resetSettings"));
    }
    //endregion

    private void setUserInfo() {
        // The loaded count is the number of entries directly inside this folder, so a folder
        // holding 3 items shows "3". A missing folder, or a listing that returns null, shows 0.
        File file = Global_function.getFilePath();
        int loadedPublication = 0;
        if (file.exists()) {
            File filesArray[] = file.listFiles();
            if (filesArray != null)
                loadedPublication = filesArray.length;
            else
                loadedPublication = 0;
        }

        int availablePublication = 0;
        // A null document list counts as 0 available publications. Otherwise the count is the size
        // of the list.
        if (databaseHelper.getAllDocuments() != null) {
            availablePublication = databaseHelper.getAllDocuments().size();
        }

        SharedPreferences sharedPreferences = Global_function.getSharedPreferences(activity);
        String type = Global_function.checkNetworkType(activity);
        tv_connection.setText(type);
        tv_logged_in_as.setText(sharedPreferences.getString(Commons.USERNAME, ""));
        // Concatenating with an empty string turns the count into text, so setText receives a
        // String rather than an int.
        tv_loaded_publication.setText("" + loadedPublication);
        tv_available_publication.setText("" + availablePublication);
        tv_version.setText("18.1");
        tv_apns_token.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_navigation_setting_advanced:
                // Toggles the advanced section. The save button follows its visibility, so saving
                // is offered only while the host and kiosk fields are showing.
                if (ll_settings_advance.getVisibility() == View.VISIBLE) {

                    ll_settings_advance.setVisibility(View.GONE);
                    Global_function.visibilityHide(tv_header_save);
                } else {
                    ll_settings_advance.setVisibility(View.VISIBLE);
                    Global_function.visibilityVisible(tv_header_save);
                }
                break;
            case R.id.rl_reset_setting:
                // The wipe runs only when "Reset" is pressed. Cancel has no listener and simply
                // closes the dialog.
                AlertDialogs.displayCustomAlert(activity, "Are you sure you want to delete all settings and downloaded content? This can not be undone. The app will exit after deleting all settings and content.", "Reset Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears database tables, both sets of shared preferences, local files and
                        // subscription rows, in that order, before the dialog is dismissed.
                        // Fragments are cleared only when the host is MainActivity_Dynamic, and
                        // the activity then finishes.
                        Global_function.deleteAllDataFromAllTables(activity);
                        Global_function.clearAllSharePref();
                        Global_function.clearServerSharedPref();
                        Global_function.clearAllDataFromLocal();
                        databaseHelper.deleteAllSubscription();
                        dialog.dismiss();
                        if (activity instanceof MainActivity_Dynamic)
                            ((MainActivity_Dynamic) activity).setFragmentsNull();
                        activity.finish();
                    }
                }, null, "Reset", "Cancel");
                break;
            case R.id.tv_header_save:
                // Fall back to the default kiosk when either field is empty
                if (et_server_host.getText().toString().length() == 0 || et_kiosk_uuid.getText().toString().length() == 0) {
                    server_host_url = "https://api.yumpu.app/kiosk/";
                    kiosk_id = "YOUR_KIOSK_ID";
                } else {
                    // This branch runs only when both fields are non-empty before trimming. A
                    // field holding only spaces passes the check and becomes "" here, while "  abc
                    // " becomes "abc".
                    server_host_url = et_server_host.getText().toString().trim();
                    kiosk_id = et_kiosk_uuid.getText().toString().trim();
                }
                // The pair is stored before the request goes out, so it stays saved even if the
                // request fails. JsonResultSuccess stores it a second time.
                Global_function.saveUrlSharePref(server_host_url,kiosk_id);
                // Tagged Synchronizing. The reply comes back to this instance through
                // JsonResultSuccess or JsonResultError.
                Global_function.getServiceHandler().getJsonObjReq(this, (AppCompatActivity) activity, App_Url.getDocumentUrlMinified(server_host_url, kiosk_id), RequestCode.Synchronizing, true, "Loading...");
                break;

        }

    }
    /**
     * Checks the host first, then the kiosk id, and shows a toast for only the first empty field
     * it finds.
     */
    private boolean validate() {
        if (et_server_host.getText().toString().length() == 0) {
            AlertDialogs.getToastMessage(activity, "please enter server host");
            return false;
        } else if (et_kiosk_uuid.getText().toString().length() == 0) {
            AlertDialogs.getToastMessage(activity, "please enter kiosk uuid");
            return false;
        }
        return true;
    }

    @Override
    public void JsonResultSuccess(JSONObject response, RequestCode requestCode) {
        // Precondition: the activity given to setInfo must be a MainActivity_Dynamic, or this cast
        // throws ClassCastException.
        MainActivity_Dynamic mainActivity_dynamic = (MainActivity_Dynamic) activity;
        Global_function.saveUrlSharePref(server_host_url,kiosk_id);
        mainActivity_dynamic.synchronisedView(response);
    }

    @Override
    public void JsonResultError(JSONObject response, RequestCode requestCode) {
        // Every error, whatever its response or request code, shows this same one-button alert.
        AlertDialogs.displayCustomAlertSingle(activity, "", "Request failed: not found 404", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "Ok");
    }

}
