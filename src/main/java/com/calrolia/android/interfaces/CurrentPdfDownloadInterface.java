/*
 * Receives progress of a publication's PDF download, reported together with that publication.
 */
package com.calrolia.android.interfaces;

import com.calrolia.android.pojo.Documents_pojo;

public interface CurrentPdfDownloadInterface {

    /** result: download progress in percent, e.g. "42". */
    void getPdfDownloadResult(String result, Documents_pojo documents_pojo);
}
