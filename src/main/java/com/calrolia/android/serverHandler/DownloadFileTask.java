/*
 * Works in three steps. onPreExecute may show a horizontal progress dialog. doInBackground streams
 * the response through the cipher and publishes percent strings, which feed both that dialog and
 * the per-document listener. onPostExecute closes the dialog; a null result, the outcome of any
 * failure, shows a toast, while a path marks the document downloaded and goes to the result
 * listener along with the caller's progress bar.
 */
package com.calrolia.android.serverHandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.calrolia.android.global.AlertDialogs;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.interfaces.CurrentPdfDownloadInterface;
import com.calrolia.android.interfaces.DownloadFileInterface;
import com.calrolia.android.pojo.Documents_pojo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/** Downloads a document's pdf_url AES-GCM-encrypted (IV first) into its local file (via a ".part" file renamed when complete). */
public class DownloadFileTask extends AsyncTask<String, String, String> {

    /**
     * Milliseconds, used for both the connect and each read, so 15 seconds.
     */
    private static final int TIMEOUT = 15000;
    private final Context mContext;
    private final DownloadFileInterface downloadFileInterface;
    private final CurrentPdfDownloadInterface currentPdfDownloadInterface;
    private final ProgressBar progressBar;
    private final Documents_pojo documents_pojo;
    private final boolean showDialog;
    /**
     * Set only when onPreExecute showed a dialog; the later steps check it for null.
     */
    private ProgressDialog pDialog;

    public DownloadFileTask(Context mContext, DownloadFileInterface downloadFileInterface, ProgressBar progressBar, Documents_pojo documents_pojo, boolean showDialog, CurrentPdfDownloadInterface currentPdfDownloadInterface) {
        this.mContext = mContext;
        this.downloadFileInterface = downloadFileInterface;
        this.progressBar = progressBar;
        this.documents_pojo = documents_pojo;
        this.showDialog = showDialog;
        this.currentPdfDownloadInterface = currentPdfDownloadInterface;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A dialog needs a live Activity; when the caller supplies a progress bar or passes a
        // non-Activity context, no dialog is shown.
        if (showDialog && progressBar == null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMax(100);
            pDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        File dir = Global_function.getFilePath();
        // Names derive from the document id, e.g. 'd1.pdf' and 'd1.pdf.part', in the same
        // directory, so the final rename stays within one folder.
        File file = new File(dir, documents_pojo.getDocument_id() + ".pdf");
        File part = new File(dir, documents_pojo.getDocument_id() + ".pdf.part");
        HttpURLConnection c = null;
        try {
            // The result is ignored; if the directory cannot be made, opening the part file throws
            // and the catch returns null.
            dir.mkdirs();
            c = (HttpURLConnection) new URL(documents_pojo.getPdf_url()).openConnection();
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            int code = c.getResponseCode();
            // A non-2xx answer such as 404 stores nothing; finally still removes the part file and
            // disconnects.
            if (code < 200 || code >= 300)
                return null;
            // This is -1 when the server sends no length; progress then stays at 0 and the length
            // check below is skipped.
            long fileLength = c.getContentLengthLong();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Initializing GCM for encryption without parameters makes the provider generate a
            // fresh random IV on each run, read back below with getIV.
            cipher.init(Cipher.ENCRYPT_MODE, Global_function.encryptKey());
            long total = 0;
            try (InputStream is = c.getInputStream();
                 FileOutputStream out = new FileOutputStream(part);
                 OutputStream os = new CipherOutputStream(out, cipher)) {
                // The IV goes to the raw stream before any ciphertext, so the file holds the IV
                // followed by the encrypted body. Resources close in reverse order, so the
                // CipherOutputStream closes first and writes the GCM tag before the file is
                // closed.
                out.write(cipher.getIV());
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                    total += n;
                    // Integer percent of the bytes received. Example: 196608 of 1048576 bytes
                    // gives 18 (18.75 truncated); total * 100 is long arithmetic, so large files
                    // do not overflow.
                    publishProgress(String.valueOf(fileLength > 0 ? total * 100 / fileLength : 0));
                }
            }
            // An empty body, or one shorter or longer than Content-Length, counts as failed;
            // finally then removes the part file.
            if (total == 0 || (fileLength > 0 && total != fileLength))
                return null;
            // How renameTo treats an existing target depends on the platform, so the old file is
            // removed first; the delete's result is ignored because the file may not exist.
            file.delete();
            if (!part.renameTo(file))
                return null;
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // After a successful rename the part file is already gone; on every other path this
            // removes the partial or rejected download.
            part.delete();
            if (c != null)
                c.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The value is the decimal string built by publishProgress, so parseInt always receives a
        // whole number.
        if (pDialog != null)
            pDialog.setProgress(Integer.parseInt(values[0]));
        if (currentPdfDownloadInterface != null)
            currentPdfDownloadInterface.getPdfDownloadResult(values[0], documents_pojo);
    }

    @Override
    protected void onPostExecute(String path) {
        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached, for example after the activity was destroyed; it is ignored so the result is
        // still delivered.
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
        if (path == null) {
            // Every failure path ends here with the same toast, and the document's fields stay
            // unchanged.
            AlertDialogs.getToastMessage(mContext, "Something went wrong");
            return;
        }
        // The document is updated before the callback, so the listener already sees it marked
        // downloaded with its path.
        documents_pojo.setPdf_path(path);
        documents_pojo.setDownloaded(true);
        if (downloadFileInterface != null)
            downloadFileInterface.getFilePath(path, progressBar, documents_pojo);
    }
}
