/*
 * Stand-in for com.yarolegovich:discrete-scrollview's DSVOrientation (the library is not served): the direction in
 * which a DiscreteScrollView lays out and scrolls its items.
 */
package com.yarolegovich.discretescrollview;

import androidx.recyclerview.widget.RecyclerView;

public enum DSVOrientation {
    HORIZONTAL(RecyclerView.HORIZONTAL);

    final int recyclerViewOrientation;

    DSVOrientation(int recyclerViewOrientation) {
        this.recyclerViewOrientation = recyclerViewOrientation;
    }
}
