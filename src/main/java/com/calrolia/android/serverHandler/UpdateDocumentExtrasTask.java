/*
 * Rewrites one document's signed pages and element JSON on a background thread, then calls the
 * supplied handler on the main thread. Both stores are cleared for the document first and refilled
 * from the JSON, so pages or elements the server dropped disappear.
 */
package com.calrolia.android.serverHandler;

import android.os.AsyncTask;

import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.databases.RealmController;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pojo.ElementsJsonPojo;
import com.calrolia.android.pojo.SignedQssPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDocumentExtrasTask extends AsyncTask<String, Integer, String> {

    private Documents_pojo documentPojo;
    private JSONObject documentJson;
    private DatabaseHelper databaseHelper;
    private AfterDocumentUpdateHandler afterDocumentUpdateHandler;

    public UpdateDocumentExtrasTask(Documents_pojo documentPojo, JSONObject documentJson, DatabaseHelper databaseHelper,
                                    AfterDocumentUpdateHandler afterDocumentUpdateHandler) {
        this.documentPojo = documentPojo;
        this.documentJson = documentJson;
        this.databaseHelper = databaseHelper;
        this.afterDocumentUpdateHandler = afterDocumentUpdateHandler;
    }

    @Override
    protected String doInBackground(String... strings) {

        try {
            insertSignedQss();
            // Not reached if insertSignedQss throws, so the elements then keep their old state
            // while the signed pages are already cleared.
            insertElements();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void insertSignedQss() throws JSONException {
        // Runs even when the JSON has no signed_qss, so that case leaves the document with no
        // stored pages.
        databaseHelper.deleteDocumentSignedQss(documentPojo.getDocument_id());

        if (documentJson.has("signed_qss")) {
            List<SignedQssPojo> signedQssList = new ArrayList<>();
            JSONObject signedQssObj = documentJson.getJSONObject("signed_qss");
            // Checks keys from 1 to the page count, e.g. "2" checks "1" and "2". Higher keys are
            // skipped, and all pages found are written in one batch.
            int pages = Integer.parseInt(documentPojo.getPages());
            for (int i = 1; i <= pages; i++) {
                if (signedQssObj.has(String.valueOf(i))) {
                    SignedQssPojo signedQssPojo = new SignedQssPojo();
                    signedQssPojo.setKey(String.valueOf(i));
                    signedQssPojo.setValue(Global_function.hasJsonString(signedQssObj, String.valueOf(i)));
                    signedQssPojo.setDocument_id(documentPojo.getDocument_id());
                    signedQssList.add(signedQssPojo);
                }
            }

            databaseHelper.batchAddSignedQss(signedQssList);
        }
    }

    private void insertElements() throws JSONException {
        RealmController.deleteDocumentElements(documentPojo.getDocument_id());
        // Here an elements value that is not an object makes getJSONObject throw, after the old
        // elements were already deleted.
        if (documentJson.has("elements")) {
            JSONObject elementsObj = documentJson.getJSONObject("elements");

            ElementsJsonPojo elementsJsonPojo = new ElementsJsonPojo();
            elementsJsonPojo.setDocument_id(documentPojo.getDocument_id());
            elementsJsonPojo.setJson_result(elementsObj.toString());
            RealmController.addOrUpdate(elementsJsonPojo);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Called whether or not a JSONException was caught.
        afterDocumentUpdateHandler.onAfterDocumentUpdate();
    }

    public interface AfterDocumentUpdateHandler {
        void onAfterDocumentUpdate();
    }
}
