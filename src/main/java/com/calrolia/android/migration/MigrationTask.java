/*
 * Moves legacy PDF files into the current publications folder on a background thread and reports
 * percent progress. The callback hears of the start, each percentage and completion on the main
 * thread. A cancelled run stops moving files and suppresses further updates.
 */
package com.calrolia.android.migration;

import android.content.Context;
import android.os.AsyncTask;

import com.calrolia.android.global.Global_function;

import java.io.File;

/** Moves publications an older install kept in files/pdfs into the publications folder. */
public class MigrationTask extends AsyncTask<Void, Integer, Void> {
    private final File legacyDir;
    private final MigrationTaskCallback callback;

    public MigrationTask(Context context, MigrationTaskCallback callback) {
        this.legacyDir = new File(context.getFilesDir(), "pdfs");
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onMigrationStarted();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        publishProgress(0);
        // Only names ending in lower-case .pdf match. A missing folder gives null, which skips
        // straight to 100.
        File[] files = legacyDir.listFiles((dir, name) -> name.endsWith(".pdf"));
        if (files != null && files.length > 0) {
            File target = Global_function.getFilePath();
            target.mkdirs();
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                files[i].renameTo(new File(target, files[i].getName()));
                // With four files, progress reads 25, 50, 75 and 100. A file that cannot be moved
                // stays where it is but still counts.
                publishProgress((i + 1) * 100 / files.length);
            }
        }
        publishProgress(100);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (!isCancelled()) callback.onMigrationUpdated(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onMigrationCompleted();
    }
}
