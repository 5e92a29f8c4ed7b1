// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.document.providers;

/** Source of a document's bytes (the app's AesDataProvider decrypts a local file). */
public interface DataProvider {
    long getSize();

    byte[] read(long size, long offset);

    String getUid();

    String getTitle();

    void release();
}
