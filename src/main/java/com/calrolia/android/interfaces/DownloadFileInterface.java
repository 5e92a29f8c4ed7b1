/*
 * Receives a finished download's file path together with its progress bar and publication.
 */
package com.calrolia.android.interfaces;

import android.widget.ProgressBar;

import com.calrolia.android.pojo.Documents_pojo;

public interface DownloadFileInterface {

    void getFilePath(String filePath, ProgressBar progressBar, Documents_pojo docs_pojo);
}
