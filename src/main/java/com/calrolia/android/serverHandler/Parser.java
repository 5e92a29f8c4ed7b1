/*
 * Applies a full kiosk response on a background thread. It saves the 'kiosk' object to
 * KioskPreferences and runs the collection parser synchronously for each entry of 'collections'.
 * It then deletes stored collections whose ids were not seen and records the sync time. The
 * view-update callback runs on the main thread afterwards, even when the response had no
 * collections.
 */
package com.calrolia.android.serverHandler;

import android.app.Activity;
import android.os.AsyncTask;

import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.global.storage.KioskPreferences;
import com.calrolia.android.interfaces.UpdateNewViewInterface;
import com.calrolia.android.java.MyApplication;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stores a whole kiosk (documents?minified=1): styles, settings, each collection; drops collections no longer there. */
public class Parser extends AsyncTask<Void, Integer, String> {

    private final Activity activity;
    private final JSONObject kioskResponse;
    private final UpdateNewViewInterface updateNewViewInterface;

    public Parser(Activity activity, JSONObject kioskResponse, UpdateNewViewInterface updateNewViewInterface, boolean isUpdate) {
        this.activity = activity;
        this.kioskResponse = kioskResponse;
        this.updateNewViewInterface = updateNewViewInterface;
    }

    public void setSilentMode(boolean silentMode) {
    }

    @Override
    protected String doInBackground(Void... voids) {
        // optJSONObject returns null when the key is absent or not an object, leaving the saved
        // kiosk settings untouched.
        JSONObject kiosk = kioskResponse.optJSONObject("kiosk");
        if (kiosk != null)
            KioskPreferences.getInstance().saveKiosk(kiosk);
        JSONArray collections = kioskResponse.optJSONArray("collections");
        // Without a collections array nothing is deleted and the sync time is not updated.
        if (collections == null)
            return "";
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < collections.length(); i++) {
            JSONObject collection = collections.optJSONObject(i);
            // The id is recorded before parsing, so a collection that fails below is kept in the
            // database rather than deleted; a missing id adds an empty string.
            ids.add(collection.optString(Commons.ID));
            try {
                // one collection per call, so a bad collection does not skip the others
                new UpdateCollectionParser(updateNewViewInterface, activity).doInBackground(collection);
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are caught here, and the loop moves on to the next
                // collection.
                e.printStackTrace();
            }
        }
        // Runs after the loop so the delete sees every id in this response.
        MyApplication.getInstance().getDatabase().deleteCollectionsNotIn(ids);
        // Recorded whether or not individual collections failed.
        Global_function.setLastSync(activity, new Date());
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground returns; a listener is required here.
        updateNewViewInterface.updateNewView();
    }
}
