package com.calrolia.android.interfaces;

import com.calrolia.android.pojo.Documents_pojo;

public interface CurrentPdfDownloadInterface {

    /** result is the download progress as an integer percent string ("0".."100"). */
    void getPdfDownloadResult(String result, Documents_pojo documents_pojo);
}
