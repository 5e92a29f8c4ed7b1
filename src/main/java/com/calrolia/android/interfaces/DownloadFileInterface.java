package com.calrolia.android.interfaces;

import android.widget.ProgressBar;

import com.calrolia.android.pojo.Documents_pojo;

public interface DownloadFileInterface {

    /** Called on the main thread once the encrypted file is stored (only after a complete download). */
    void getFilePath(String filePath, ProgressBar progressBar, Documents_pojo docs_pojo);
}
