/*
 * Two ways to write a file: replace its content or append.
 */
package com.calrolia.android.serverHandler;

public enum  WriteMode {

    REWRITE_FILE,
    APPEND_TO_FILE

}
