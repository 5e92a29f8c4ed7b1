/*
 * Runs one HTTP GET per call on AsyncTask's shared thread pool, so several requests can be in
 * flight at once. The parsed object is delivered on the main thread, tagged with the caller's
 * RequestCode. An optional non-cancelable progress dialog is shown on the calling thread before
 * the task starts and dismissed when it ends. Any exception, including a body that is not a JSON
 * object, yields an empty object routed to the error callback.
 */
package com.calrolia.android.serverHandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calrolia.android.interfaces.JsonResultInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** GET requests for JSON objects, run in parallel; HTTP 2xx with a JSON body is a success, anything else an error. */
public class JsonRequestHandler {

    private static final int TIMEOUT = 15000;

    /**
     * Must be called on the main thread: the dialog is shown here, and AsyncTask requires
     * execution to start there.
     */
    public void getJsonObjReq(JsonResultInterface jsonResultInterface, Context context, String url, RequestCode requestCode, boolean showLoader, String loaderText) {
        ProgressDialog pDialog = null;
        if (showLoader && context instanceof Activity && !((Activity) context).isFinishing()) {
            pDialog = new ProgressDialog(context);
            pDialog.setCancelable(false);
            pDialog.setMessage(loaderText == null ? "" : loaderText);
            pDialog.show();
        }
        // THREAD_POOL_EXECUTOR avoids the default serial executor, where one slow request would
        // hold back every other AsyncTask.
        new JsonTask(jsonResultInterface, url, requestCode, pDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class JsonTask extends AsyncTask<Void, Void, JSONObject> {

        private final JsonResultInterface jsonResultInterface;
        private final String url;
        private final RequestCode requestCode;
        private final ProgressDialog pDialog;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order;
         * it stays false unless a 2xx body parsed.
         */
        private boolean success;

        JsonTask(JsonResultInterface jsonResultInterface, String url, RequestCode requestCode, ProgressDialog pDialog) {
            this.jsonResultInterface = jsonResultInterface;
            this.url = url;
            this.requestCode = requestCode;
            this.pDialog = pDialog;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(TIMEOUT);
                c.setReadTimeout(TIMEOUT);
                c.setRequestProperty("Accept", "application/json");
                int code = c.getResponseCode();
                boolean ok = code >= 200 && code < 300;
                // Error responses are read from getErrorStream because getInputStream throws for
                // 4xx and 5xx codes; a server error with a JSON body therefore reaches the error
                // callback with that body.
                String body = read(ok ? c.getInputStream() : c.getErrorStream());
                // Throws for an empty string or a JSON array, sending control to the catch.
                JSONObject json = new JSONObject(body);
                // Set only after parsing succeeds, so a 2xx reply with an unparsable body is
                // reported as an error.
                success = ok;
                return json;
            } catch (Exception e) {
                e.printStackTrace();
                // Callers always get a non-null object; an empty one stands for a network or parse
                // failure.
                return new JSONObject();
            } finally {
                if (c != null)
                    c.disconnect();
            }
        }

        private static String read(InputStream is) throws IOException {
            // getErrorStream can return null when there is no error body; that reads as empty text
            // and is then handled like any unparsable body.
            if (is == null)
                return "";
            // Closes the passed-in stream once reading ends.
            try (InputStream in = is) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                // Bytes are collected first and decoded once, so a multibyte UTF-8 character split
                // across two reads still decodes correctly.
                return out.toString("UTF-8");
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (pDialog != null && pDialog.isShowing()) {
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
            // The dialog is still closed when no listener was given.
            if (jsonResultInterface == null)
                return;
            if (success)
                jsonResultInterface.JsonResultSuccess(jsonObject, requestCode);
            else
                jsonResultInterface.JsonResultError(jsonObject, requestCode);
        }
    }
}
