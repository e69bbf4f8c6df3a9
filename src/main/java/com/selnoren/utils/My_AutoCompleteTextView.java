package com.selnoren.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/** The search field of the list screens, inflated from their layouts. */
public class My_AutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * The constructor that layout inflation calls; without it the layouts fail to inflate.
     */
    public My_AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
