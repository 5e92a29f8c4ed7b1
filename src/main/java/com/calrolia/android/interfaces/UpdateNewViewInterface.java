/*
 * A single callback asking the implementer to refresh its view.
 */
package com.calrolia.android.interfaces;

public interface UpdateNewViewInterface {

    void updateNewView();
}
