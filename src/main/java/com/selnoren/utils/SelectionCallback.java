package com.selnoren.utils;

/**
 * A row of a picker list was checked or unchecked.
 */
public interface SelectionCallback {
    void onItemSelected(int categoryId, int selectedPosition);

    void onItemDeSelected(int categoryId, int selectedPosition);
}
