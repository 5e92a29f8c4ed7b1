/*
 * Downloads a URL's body to a temporary file on a background thread, encrypting it with AES-GCM
 * under the app key as it streams, and reports the outcome to a result callback. An optional
 * horizontal progress dialog is shown before the request, fed percentages during the copy and
 * dismissed afterwards. The callback gets a JSON object whose result field holds the file path on
 * success, null after a failure, or a fixed message when no network was found.
 */
package com.calrolia.android.serverHandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calrolia.android.global.Global_function;
import com.calrolia.android.interfaces.JsonResultInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class WebService extends AsyncTask<String, Void , String> {

    /**
     * Size of the read buffer: up to one megabyte per read call.
     */
    private static final int MEGABYTE = 1024 * 1024;
    private ProgressDialog pDialog;
    private Context mContext;
    private final SecretKey skey;
    RequestCode requestCode;
    boolean isLoader;
    String url;
    private JsonResultInterface jsonResultInterface;

    public WebService(Context mContext, JsonResultInterface jsonResultInterface, boolean isLoader, RequestCode requestCode, String url){
        this.mContext = mContext;
        this.jsonResultInterface = jsonResultInterface;
        this.isLoader = isLoader;
        this.url = url;
        this.requestCode = requestCode;
        // The key is fetched once per task, when it is built, and used for the cipher in
        // doInBackground.
        this.skey = Global_function.encryptKey();
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(isLoader){
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMax(100);
            pDialog.show();
        }
    }
    @Override
    protected String doInBackground(String... strings) {


        // With no network, no file is created and the text below is returned; onPostExecute passes
        // it to JsonResultSuccess because it is not null.
        if (Global_function.isNetworkAvailable(mContext))
        {

            File file = Global_function.createPdfTempFile();

            try
            {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();

                c.connect();

                long total = 0;
                byte[] buffer = new byte[MEGABYTE];
                int bufferLength;
                // This is -1 when the server sends no length, and the fileLength check below then
                // skips progress.
                final long fileLength = c.getContentLength();
                // AES-GCM with a fresh IV, written ahead of the encrypted bytes
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, this.skey);

                // the downloaded file is stored encrypted
                try (InputStream is = c.getInputStream();
                     FileOutputStream fos = new FileOutputStream(file);
                     CipherInputStream cipherInputStream = new CipherInputStream(is, cipher)) {
                    fos.write(cipher.getIV());
                    // The bytes counted are ciphertext from the cipher stream. Progress is
                    // total*100/fileLength, e.g. 500000 of 2000000 gives 25.
                    while ((bufferLength = cipherInputStream.read(buffer)) > 0) // wait to read the bytes from input stream (source)
                    {
                        total += bufferLength;
                        fos.write(buffer, 0, bufferLength); // write the bytes in file
                        if (fileLength > 0)
                            publishProgress("" + (int) ((total * 100) / fileLength));
                    }
                } finally {
                    // The connection is closed whether the copy finished or threw;
                    // try-with-resources closes the streams first.
                    c.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // a failed download is reported as an error, not as a file
                file.delete();
                return null;
            }




            return file.getPath();
        }

        return "internet not available";
    }

    /**
     * Takes the percentage as text and applies it only when a dialog was created in onPreExecute.
     */
    private void publishProgress(String s) {

        if(isLoader){
            pDialog.setProgress(Integer.parseInt(s));
        }

    }

    @Override
    protected void onPostExecute(String result) {


        if(isLoader)
        {

           if(pDialog.isShowing())
               pDialog.dismiss();

        }

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", result);
            // Only a null result counts as an error.
            if (result == null)
                jsonResultInterface.JsonResultError(jsonObject, requestCode);
            else
                jsonResultInterface.JsonResultSuccess(jsonObject, requestCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
