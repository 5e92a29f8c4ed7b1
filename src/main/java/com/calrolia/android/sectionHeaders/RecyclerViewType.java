/*
 * Section layouts; the adapter treats any value but LINEAR_HORIZONTAL, null included, as GRID.
 */
package com.calrolia.android.sectionHeaders;

public enum RecyclerViewType {
    GRID, LINEAR_HORIZONTAL
}
