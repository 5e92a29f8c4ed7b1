/*
 * Defines the custom C2D_MESSAGE permission name as a constant.
 */
package com.calrolia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calrolia.android.permission.C2D_MESSAGE";
    }
}
