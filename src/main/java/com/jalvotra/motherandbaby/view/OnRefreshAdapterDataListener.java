/*
 * Callback with a single method, refreshData, that asks the implementer to reload its data.
 */
package com.jalvotra.motherandbaby.view;

public interface OnRefreshAdapterDataListener {
    void refreshData();
}
