/*
 * Progress hooks for the migration: start, percent updates from 0 to 100, and completion.
 */
package com.calrolia.android.migration;

public interface MigrationTaskCallback {
    void onMigrationStarted();

    void onMigrationUpdated(int progress);

    void onMigrationCompleted();
}
